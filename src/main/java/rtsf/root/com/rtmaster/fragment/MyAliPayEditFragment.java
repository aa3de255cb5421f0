/*
 * Lets the user change the saved Alipay name and account. initPage fills both fields from the
 * intent extras alipay_name and alipay_account. The save button checks that neither field is
 * empty, then posts both with the login token to saveAlipayInfo behind a loading popup. On status
 * 1 it returns result code 10001 with the extra result 101 and closes the activity; otherwise it
 * shows the reply's msg and stays open.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class MyAliPayEditFragment extends BaseFragment {


    public MyAliPayEditFragment() {
        super(R.layout.myzhifubao_edit);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        ((ClearEditView) view.findViewById(R.id.myzhifubao_name)).setText(activity.getIntent().getStringExtra("alipay_name"));
        ((ClearEditView) view.findViewById(R.id.myzhifubao_id)).setText(activity.getIntent().getStringExtra("alipay_account"));

        view.findViewById(R.id.myzhifubao_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView editText = ((ClearEditView) view.findViewById(R.id.myzhifubao_name));
                String alipay_name = editText.getText().toString();
                // The name is checked before the account, so with both blank only the name field
                // shows its error. Nothing is sent until both checks pass.
                if (alipay_name == null || ("").equals(alipay_name)) {
                    editText.showError(getResources().getDrawable(R.drawable.error_editsharp), "支付宝姓名不能为空");
                    return;
                }
                editText = ((ClearEditView) view.findViewById(R.id.myzhifubao_id));
                String account = editText.getText().toString();
                if (account == null || ("").equals(account)) {
                    editText.showError(getResources().getDrawable(R.drawable.error_editsharp), "支付宝账号不能为空");
                    return;
                }
                HashMap hashMap = new HashMap();
                hashMap.put("alipay_name", alipay_name);
                hashMap.put("alipay_account", account);
                try {
                    // If the login info has no token, the exception is only printed and the
                    // request goes out without a token.
                    hashMap.put("token", activity.getLoginInfo().getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The popup dims the screen while the request is pending and is anchored on the
                // fragment's root view.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/mechanic/saveAlipayInfo", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String str) {
                        try {
                            // Dismissed before parsing, so the popup closes even when the reply is
                            // not valid JSON.
                            popupWindow.dismiss();
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.getInt("status") == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("result", 101);
                                // The result goes to whichever activity started this one. On
                                // failure the edited values stay in place for another try.
                                activity.setResult(10001, intent);
                                activity.finish();
                            } else {
                                Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                httpPostClient.execute(hashMap);
            }
        });
    }
}
