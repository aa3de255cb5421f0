/*
 * Loads the logged-in user's bank account name and card number from the server and shows them, and
 * opens an edit screen pre-filled with those values. initPage wires the edit button and schedules
 * loadData 10 ms later. loadData posts the login token behind a loading overlay. When the reply
 * has status 1, it fills both ClearEditView widgets and the bank_account and bank_number fields.
 * The edit button reads those fields when it is tapped, so a tap before a successful reply passes
 * them on as they stand.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class MyBankCardFragment extends BaseFragment {

    /**
     * Root view kept so the asynchronous response callback can look up widgets after initPage has
     * returned.
     */
    private View view;
    /**
     * Set only by a successful response; until then it holds its default null.
     */
    private String bank_account;
    private String bank_number;

    public MyBankCardFragment() {
        super(R.layout.mybankcard);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        view.findViewById(R.id.mybankcard_edit).setOnClickListener(
                new MenuClick(activity, MyBankCardEditFragment.class,
                        new MenuClickListener() {
                            @Override
                            public void before(MenuClick menuClick) {
                                // Read at click time, not when the listener is built, so the edit
                                // screen gets the values from the latest successful load.
                                menuClick.addIntent("bank_account",bank_account);
                                menuClick.addIntent("bank_number",bank_number);
                                menuClick.go();
                            }

                            @Override
                            public void callBack() {
                                // This callback finishes the hosting activity, which closes this
                                // screen as well.
                                activity.finish();
                            }
                        })
        );

        // The request is posted on the view's queue with a 10 ms delay instead of being run inline
        // during initPage.
        view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                },10);
    }

    protected void loadData(){
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("token",activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        new HttpPostClient(getActivity(), "/mobile/mechanic/getBankInfo", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String json) {
                try {
                    // The overlay is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON or has a failing status.
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(json);
                    // Any status other than 1 leaves both fields and both widgets unchanged.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        ClearEditView mybankcard_name = (ClearEditView) MyBankCardFragment.this.view.findViewById(R.id.mybankcard_name);
                        bank_account = data.getString("bank_account");
                        mybankcard_name.setText(data.getString("bank_account"));

                        ClearEditView mybankcard_id = (ClearEditView) MyBankCardFragment.this.view.findViewById(R.id.mybankcard_id);
                        bank_number = data.getString("bank_number");
                        mybankcard_id.setText(data.getString("bank_number"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(params);
    }

}
