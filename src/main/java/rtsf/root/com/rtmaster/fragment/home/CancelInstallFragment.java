/*
 * Refusal form for an item: the user picks a reason from a radio group, may add an explanation,
 * and submits it to the URL given in the postUrl extra, along with the token and itemId extras.
 * Success shows a toast, reports code 101 through the host activity's FragmentCaLLBack and closes
 * the activity. A non-1 status shows the server's msg and keeps the form open. Cancel closes
 * without a request.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class CancelInstallFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Text of the checked radio button; null until one is checked, and submit is refused while it
     * is null or empty.
     */
    private String refuse_reason;
    /**
     * Id of the button last marked as checked; 0 means none yet, so the first change has no icon
     * to reset.
     */
    private int radioCheckId = 0;
    public CancelInstallFragment()
    {
        super(R.layout.cancel_install);
    }

    @Override
    protected void initPage(final View theView, Bundle savedInstanceState)
    {
        View cancelBTN = theView.findViewById(R.id.cancel);
        View sureBTN = theView.findViewById(R.id.sure);
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        sureBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explanation field is optional and is sent as typed, even when empty; only
                // the reason is required.
                if(refuse_reason != null && !"".equals(refuse_reason)){
                    EditText refuse_explain = theView.findViewById(R.id.back_content);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", activity.getIntent().getStringExtra("token"));
                    params.put("id",activity.getIntent().getStringExtra("itemId"));
                    params.put("refuse_reason", refuse_reason);
                    params.put("refuse_explain", refuse_explain.getText().toString());

                    final BackgroundDarkPopupWindow backgroundDarkPopupWindow  = DialogUtil.openLoading(activity, theView);
                    HttpPostClient httpPostClient = new HttpPostClient(getActivity(), activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                        public void httpServiceResult(String result) {
                            try {
                                // Dismissed before parsing so the overlay closes even when the
                                // reply is not JSON.
                                backgroundDarkPopupWindow.dismiss();
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("status") == 1) {
                                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                                    ((FragmentCaLLBack)activity).onDestroyCall(101);
                                    activity.finish();
                                }else{
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    httpPostClient.execute(params);
                }else{
                    Toast.makeText(getActivity(), "请选择据单原因", Toast.LENGTH_LONG).show();
                }
            }
        });
        RadioGroup rgType = theView.findViewById(R.id.radioGroup);
        // The fragment is its own listener; onCheckedChanged below keeps refuse_reason and the
        // icons in step with the selection.
        rgType.setOnCheckedChangeListener(CancelInstallFragment.this);

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The group's icons are set here: the previous button gets radio_false and the new one
        // radio_true. For example, checking A then B resets A's icon, marks B's, and sets
        // refuse_reason to B's text.
        if (radioCheckId != 0) {
            RadioButton radio = (RadioButton) radioGroup.findViewById(radioCheckId);
            radio.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_false), null, null, null);
        }
        RadioButton radioButton = radioGroup.findViewById(i);
        radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.radio_true), null, null, null);
        refuse_reason = radioButton.getText().toString();
        radioCheckId = i;
    }
}
