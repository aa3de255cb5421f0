/*
 * Password-change screen built on three ClearEditView fields for the old, new and confirm
 * passwords. Each field uses this fragment as its right-icon handler, which flips the field
 * between hidden and visible text. Tapping save checks the fields in order and stops at the first
 * empty one or at a new/confirm mismatch. It then posts the login token and all three values to
 * the changePassword path behind a loading overlay, and the reply's status decides between
 * finishing the host activity and showing the server's message.
 */
package rtsf.root.com.rtmaster.fragment.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 修改密码
 */

public class EditPasswordFragment extends BaseFragment implements ClearEditRightClick {
    public EditPasswordFragment() {
        super(R.layout.setting_edit_password);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        ClearEditView clearEditView1 = (ClearEditView) view.findViewById(R.id.edit_password_1);
        ClearEditView clearEditView2 = (ClearEditView) view.findViewById(R.id.edit_password_2);
        ClearEditView clearEditView3 = (ClearEditView) view.findViewById(R.id.edit_password_3);
        // Registering this fragment on all three fields sends every right-icon tap to rightClick
        // below, which tells the fields apart only by the view it receives.
        clearEditView1.setRightClick(this);
        clearEditView2.setRightClick(this);
        clearEditView3.setRightClick(this);
        view.findViewById(R.id.edit_password_save).setOnClickListener(new View.OnClickListener() {//点击保存修改密码
            @Override
            public void onClick(View v) {
                // The fields are looked up again at click time, so the checks use the text present
                // when save is pressed; they run in order and return at the first failure, marking
                // only that field.
                ClearEditView clearEditView1 = (ClearEditView) view.findViewById(R.id.edit_password_1);
                String value1 = clearEditView1.getText().toString();
                if (value1 == null || "".equals(value1)) {
                    clearEditView1.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入原密码");
                    return;
                }
                ClearEditView clearEditView2 = (ClearEditView) view.findViewById(R.id.edit_password_2);
                String value2 = clearEditView2.getText().toString();
                if (value2 == null || "".equals(value2)) {
                    clearEditView2.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入新密码");
                    return;
                }
                ClearEditView clearEditView3 = (ClearEditView) view.findViewById(R.id.edit_password_3);
                String value3 = clearEditView3.getText().toString();
                if (value3 == null || "".equals(value3)) {
                    clearEditView3.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入新密码");
                    return;
                }
                // Only the new password and its confirmation are compared; e.g. "abc" and "abd"
                // stop here with a toast, and no request is sent.
                if (!value2.equals(value3)) {
                    Toast.makeText(activity, "两次密码输入不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                HashMap hashMap = new HashMap();
                // All four puts share one try, so if reading the token throws, the password
                // entries after it are not added, and the request below is still made.
                try {
                    hashMap.put("token", activity.getLoginInfo().getString("token"));
                    hashMap.put("password", value1);
                    hashMap.put("newpassword", value2);
                    hashMap.put("repassword", value3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/user/changePassword", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String json) {//httpPost连接服务器成功返回数据，可以在这里接收加载数据
                        try {
                            // Dismissing before parsing means a malformed reply, which throws into
                            // the catch below, still removes the loading overlay.
                            popupWindow.dismiss();
                            JSONObject jsonObject = new JSONObject(json);
                            // A status of 1 means success and closes the whole host activity; any
                            // other status shows the server's msg text and leaves the form as
                            // typed.
                            if (jsonObject.getInt("status") == 1) {
                                Toast.makeText(activity, "密码更新成功", Toast.LENGTH_LONG).show();
                                activity.finish();//密码修改成功，结束掉本activity
                            } else {
                                Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                postClient.execute(hashMap);
            }
        });
    }

    @Override
    public void rightClick(View view) {//点击监听
        // The fragment keeps no per-field state: the current right drawable id alone says whether
        // the field is shown or hidden, with password_see marking visible text.
        ClearEditView clearEditView = (ClearEditView) view;
        int id = clearEditView.getRightDrawableId();
        switch (id) {
            case R.mipmap.password_see:
                clearEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                clearEditView.setRightClearDrawable(R.mipmap.password_unsee);
                break;
            case R.mipmap.password_unsee:
                // Like the hidden case, the visible variation is combined with the text class.
                clearEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                clearEditView.setRightClearDrawable(R.mipmap.password_see);
                break;
            default://加载时右侧图片无drawable用，用户第一次点击设置为显示
                clearEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                clearEditView.setRightClearDrawable(R.mipmap.password_see);
                break;

        }
        // Changing the input type can move the cursor, so it is put back after the last character;
        // e.g. text of length 6 gets selection 6.
        Editable editable = clearEditView.getText();
        Selection.setSelection(editable, editable.length());
    }
}
