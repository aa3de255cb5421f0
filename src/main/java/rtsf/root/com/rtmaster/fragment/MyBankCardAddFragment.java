/*
 * Adds a bank card. The form starts empty, and save requires both a cardholder name and a card
 * number. Both are posted with the login token to saveBankInfo behind a loading popup. On status 1
 * it returns result code 10001 with the extra result 101 and closes the activity; otherwise it
 * shows the reply's msg. It uses the same endpoint and keys as the card edit screen.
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

public class MyBankCardAddFragment extends BaseFragment {


    public MyBankCardAddFragment() {
        super(R.layout.mybankcard_add);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        view.findViewById(R.id.mybankcard_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView editText = ((ClearEditView) view.findViewById(R.id.mybankcard_name));
                String bank_account = editText.getText().toString();
                // The name is checked first, so with both fields blank only the name shows an
                // error, and no request is made.
                if (bank_account == null || ("").equals(bank_account)) {
                    editText.showError(getResources().getDrawable(R.drawable.error_editsharp), "持卡人姓名不能为空");
                    return;
                }
                editText = ((ClearEditView) view.findViewById(R.id.mybankcard_id));
                String bank_number = editText.getText().toString();
                if (bank_number == null || ("").equals(bank_number)) {
                    editText.showError(getResources().getDrawable(R.drawable.error_editsharp), "银行卡号不能为空");
                    return;
                }
                HashMap hashMap = new HashMap();
                // The cardholder name is sent as bank_account and the card number as bank_number,
                // the same keys the edit screen sends.
                hashMap.put("bank_account", bank_account);
                hashMap.put("bank_number", bank_number);
                try {
                    // If the login info lacks a token, the exception is printed and the request
                    // goes out without one.
                    hashMap.put("token", activity.getLoginInfo().getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/mechanic/saveBankInfo", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String str) {
                        try {
                            // Closed before parsing, so the popup goes away even when the reply
                            // cannot be parsed.
                            popupWindow.dismiss();
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.getInt("status") == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("result", 101);
                                // The caller receives code 10001; on failure the form stays filled
                                // for another attempt.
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
