/*
 * Final step of the password reset. It checks that both new-password fields are non-empty, posts
 * the mobile number with both values, and closes the whole activity on success. The mobile number
 * must be set through setMobile by the previous step before the finish button is used. The
 * fragment is also the eye-icon click handler for both password fields. Each tap flips the tapped
 * field between hidden and visible input and swaps its icon to match.
 */
package rtsf.root.com.rtmaster.fragment;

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
 * 忘记密码三
 */
public class ForgetPasswordFinishFragment extends BaseFragment implements ClearEditRightClick{

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Sent as the "mobile" parameter. It is null unless setMobile ran before the finish click.
     */
    private  String mobile;
    public ForgetPasswordFinishFragment()
    {
        super(R.layout.forget_password_new);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        finishButton(view);
        editBind(view);
    }

    /**
     * 完成按钮
     * @param view 根组件
     */
    protected void finishButton(final View view)
    {
        view.findViewById(R.id.forget_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView password=(ClearEditView)view.findViewById(R.id.forget_new_password);
             String passwordText=password.getText().toString();
                // An empty field gets an error drawable and message, and the click stops there.
                // The confirm field is only checked once the first field passes. The two values
                // are not compared here; both are posted as newpassword and repassword.
                if (passwordText==null||"".equals(passwordText))
                {
                    password.showError(getResources().getDrawable(R.drawable.error_editsharp), "密码不能为空");
                    return;
                }
                ClearEditView confirm=(ClearEditView)view.findViewById(R.id.forget_new_confirm);
                String confirmText=confirm.getText().toString();
                if(confirmText==null||"".equals(confirmText))
                {
                    confirm.showError(getResources().getDrawable(R.drawable.error_editsharp),"密码不能为空");
                    return;
                }
                HashMap<String,String> post=new HashMap<>();
                post.put("mobile",mobile);
                post.put("newpassword",passwordText);
                post.put("repassword",confirmText);
                // The loading overlay opens before the request. The callback dismisses it before
                // parsing, so it closes even when the body is not valid JSON.
                final BackgroundDarkPopupWindow popupWindow= DialogUtil.openLoading(activity,view);
                HttpPostClient client=new HttpPostClient(getActivity(), "/mobile/mechanic/resetPassword", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            popupWindow.dismiss();
                            JSONObject json=new JSONObject(result);
                            // Status 1 finishes the activity instead of going back a step. Any
                            // other status shows the server's msg and keeps the page open for
                            // another try.
                            if(json.getInt("status")==1)
                            {
                                Toast.makeText(getActivity(),"更新成功", Toast.LENGTH_LONG).show();
                                activity.finish();
                            }
                            else
                            {
                                Toast.makeText(getActivity(),json.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                });
                client.execute(post);
            }
        });
    }
    /**
     * Registers this fragment as the right-icon handler of both fields, so rightClick acts on
     * whichever field was tapped.
     */
    protected void editBind(View view)
    {
        ClearEditView password=(ClearEditView)view.findViewById(R.id.forget_new_password);
        ClearEditView confirm=(ClearEditView)view.findViewById(R.id.forget_new_confirm);
        password.setRightClick(this);
        confirm.setRightClick(this);
    }

    /**
     * 输入框眼睛点击事件
     * @param view
     */
    @Override
    public void rightClick(View view) {
        ClearEditView t=(ClearEditView)view;
        // The current icon decides the next state. "see" switches to hidden input and shows
        // "unsee"; "unsee" switches to visible input and shows "see". Any other icon id is handled
        // like "unsee".
        switch (t.getRightDrawableId())
        {
            case R.mipmap.password_see:
                t.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                t.setRightClearDrawable(R.mipmap.password_unsee);
                break;
            case R.mipmap.password_unsee:
                t.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                t.setRightClearDrawable(R.mipmap.password_see);
                break;
            default:
                t.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                t.setRightClearDrawable(R.mipmap.password_see);
        }
        // After the input type changes, the cursor is put back at the end of the existing text.
        Editable editable=t.getText();
        Selection.setSelection(editable, editable.length());
    }
}
