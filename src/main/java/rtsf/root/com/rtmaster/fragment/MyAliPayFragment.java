/*
 * Shows the account's saved Alipay name and account and opens the edit screen for them. initPage
 * wires the edit button and schedules loadData. loadData posts the login token to getAlipayInfo,
 * then fills both fields and the alipay_name and alipay_account members from data. The edit button
 * passes those members on as intent extras, so they are null until a load succeeds.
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

public class MyAliPayFragment extends BaseFragment {
    /**
     * Kept so loadData can anchor the loading popup on it and find the fields in its callback.
     */
    private View view;
    private String alipay_name;
    private String alipay_account;

    public MyAliPayFragment() {
        super(R.layout.myzhifubao);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        view.findViewById(R.id.myzhifubao_edit).setOnClickListener(new MenuClick(getActivity(), MyAliPayEditFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                // The values come from the last successful load, not from what the fields
                // currently show.
                menuClick.addIntent("alipay_name", alipay_name);
                menuClick.addIntent("alipay_account", alipay_account);
                menuClick.go();
            }

            @Override
            public void callBack() {
                // When MenuClick reports back from the edit screen, this screen closes too.
                activity.finish();
            }
        }));
        // Runs loadData from the view's queue 10 ms later instead of inside initPage.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    protected void loadData() {
        HashMap hashMap = new HashMap();
        try {
            // A missing token is only printed; the request is still sent without it.
            hashMap.put("token", activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/mechanic/getAlipayInfo", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String str) {
                try {
                    // Dismissed before parsing, so a malformed reply still closes the popup.
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(str);
                    // On any other status the fields stay empty and no message is shown.
                    if (jsonObject.getInt("status") == 1) {
                        jsonObject = jsonObject.getJSONObject("data");
                        ClearEditView editText = ((ClearEditView) view.findViewById(R.id.myzhifubao_name));
                        alipay_name = jsonObject.getString("alipay_name");
                        editText.setText(jsonObject.getString("alipay_name"));
                        editText = ((ClearEditView) view.findViewById(R.id.myzhifubao_id));
                        alipay_account = jsonObject.getString("alipay_account");
                        editText.setText(jsonObject.getString("alipay_account"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpPostClient.execute(hashMap);
    }
}
