/*
 * Collects a free-text explanation and posts it, together with the host intent's token and itemId,
 * to the postUrl taken from that same intent, showing a loading popup while waiting. When the JSON
 * reply has status 1, it reports code 101 to the host activity through FragmentCaLLBack and then
 * finishes that activity; any other status shows the server's msg and leaves the screen open. The
 * host activity must implement FragmentCaLLBack, and its intent must carry postUrl, which
 * CancelInstallTypeFragment sets to a delOrder endpoint when it opens this screen.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class DhjjFragment extends BaseFragment {

    public DhjjFragment() {
        super(R.layout.dhjj_install);
    }


    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        View cancel = view.findViewById(R.id.cancel);
        View sure = view.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                activity.finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final EditText back_content = (EditText) view.findViewById(R.id.back_content);
                String content = back_content.getText().toString().trim();
                // Trimming first means whitespace-only input, such as "   ", becomes "" and only
                // shows a toast; no request is made.
                if (content.isEmpty()) {
                    Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                HashMap<String, String> map = new HashMap();
                map.put("token", activity.getIntent().getStringExtra("token"));
                map.put("order_id", activity.getIntent().getStringExtra("itemId"));
                // The reason code is the constant "2" here; the status extra placed in the intent
                // by the chooser is not read.
                map.put("del_reason","2");
                // The untrimmed text is sent, so leading and trailing spaces reach the server; the
                // trimmed copy is used only for the emptiness check.
                map.put("del_explain", back_content.getText().toString());
                Log.i("adasdautday", "onClick: "+activity.getIntent().getStringExtra("itemId"));
                Log.i("adasdautday", "onClick: "+2);
                Log.i("adasdautday", "onClick: "+back_content.getText().toString());
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                new HttpPostClient(getActivity(), activity.getIntent().getStringExtra("postUrl"), new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        Log.i("adasdautday", "httpServiceResult: "+result);
                        try {
                            // The popup is dismissed before parsing, so it is hidden even when the
                            // reply is not valid JSON.
                            popupWindow.dismiss();
                            JSONObject json = new JSONObject(result);
                            // If the reply has no status field, getInt throws and control goes to
                            // the catch block. The activity then stays open and no toast appears.
                            if(json.getInt("status") == 1){
                                Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();
                                ((FragmentCaLLBack) activity).onDestroyCall(101);
                                // The cast throws ClassCastException if the host activity does not
                                // implement FragmentCaLLBack. The callback runs before finish, so
                                // the host receives 101 while it is still alive.
                                activity.finish();
                            }else{
                                Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }).execute(map);
            }
        });
    }
}
