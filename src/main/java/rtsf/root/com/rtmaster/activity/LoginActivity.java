/*
 * Runs the login screen. A click on submit first checks the privacy-consent flag "isRead" in the
 * "master" preferences, then checks that both fields are filled, then posts the credentials. When
 * the reply has status 1, it caches the user in the LOGIN_INFO table and switches to HomeActivity.
 * The consent dialog stages "isRead" through a shared editor that is applied only on confirm.
 * Every privacy link opens the same bundled HTML page in a web dialog. Two boolean flags keep each
 * kind of dialog from being shown twice at once.
 */
package rtsf.root.com.rtmaster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.fragment.ForgetPasswordFragment;
import rtsf.root.com.rtmaster.fragment.RegisterFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

/**
 * 登录（单独Activity）
 */
public class LoginActivity extends BaseActivity {

    /**
     * Holds the icon currently shown on the password field's right side. Starting at
     * password_unsee matches a masked field, and the right-click handler switches on this value to
     * pick the next input type.
     */
    private int passwordSeeId = R.mipmap.password_unsee;
    private SharedPreferences iPreferences;
    private Button iProfile;
    /**
     * Replaced each time the consent dialog is built. Checkbox changes are only staged on it, and
     * nothing is saved until confirm calls apply().
     */
    private SharedPreferences.Editor iEditor;

    /**
     * Set when the consent dialog is shown and cleared by its dismiss listener, so repeated submit
     * taps do not stack dialogs.
     */
    private boolean isDialogShowing = false;
    /**
     * Same guard for the web page dialog, which can be opened from the login screen or from inside
     * the consent dialog.
     */
    private boolean isProfileShowing = false;
    /**
     * A bundled asset page; every privacy link on this screen loads this one URL.
     */
    private final String PROFILE_URL = "file:///android_asset/profiles.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();

        loginButtonBind();

        // Assigned after the listeners are registered. This works only because iPreferences is
        // read inside click callbacks, which run after onCreate returns; reading it directly in
        // init would find null.
        iPreferences = getSharedPreferences("master", MODE_PRIVATE);
    }

    /**
     * 登录界面初始化
     */
    protected void init() {

        ClearEditView iUserName = findViewById(R.id.login_edit_userName);
        iProfile = findViewById(R.id.go_profile);

        // 重添右侧点击事件回调方法
        iUserName.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View view) {
                ClearEditView viewImpl = (ClearEditView) view;
                viewImpl.setText("");
            }
        });

        ClearEditView iPassword = findViewById(R.id.login_edit_password);

        iPassword.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View view) {
                ClearEditView passwordView = (ClearEditView) view;
                // Example: the first tap finds password_unsee, stores password_see and switches to
                // a visible-password type so the text shows. The second tap reverses both.
                switch (passwordSeeId) {
                    case R.mipmap.password_see:
                        passwordSeeId = R.mipmap.password_unsee;
                        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordView.setRightClearDrawable(passwordSeeId);
                        break;
                    case R.mipmap.password_unsee:
                        passwordSeeId = R.mipmap.password_see;
                        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordView.setRightClearDrawable(passwordSeeId);
                        break;
                }
                // 光标移到文本末尾
                Editable viewText = passwordView.getText();
                // Puts the caret back after the last character once the input type has changed, so
                // further typing appends to the end.
                Selection.setSelection(viewText, viewText.length());
            }
        });

        // 为"隐私政策"按钮添加事件
        iProfile.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                showWebDialog(LoginActivity.this, PROFILE_URL);
            }
        });
    }

    /**
     * 登录界面待执行按钮事件
     */
    protected void loginButtonBind() {

        // 绑定登录功能
        Button submit = findViewById(R.id.login_submit);
        // 绑定注册事件
        Button loginRegist = findViewById(R.id.login_regeister);
        // 点击忘记密码
        TextView iForget = findViewById(R.id.login_forget_password);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 如果没同意隐私政策，不能登陆
                if (!iPreferences.getBoolean("isRead", false)){
                    // The consent check comes before field validation. Without a stored true, the
                    // dialog opens and the method returns without reading either field.
                    showProfileDialog(LoginActivity.this);
                    return;
                }

                // 用户名
                ClearEditView nameView = (ClearEditView) findViewById(R.id.login_edit_userName);
                String userName = nameView.getText().toString();

                // An empty phone number marks the field with an error and sends no request. The
                // password is only read once the phone is non-empty.
                if(null == userName || "".equals(userName)) {

                    // 在控件上显示错误信息
                    nameView.showError(getResources().getDrawable(R.drawable.error_editsharp), "手机号不能为空");

                } else {

                    // 密码
                    ClearEditView passwordView = (ClearEditView) findViewById(R.id.login_edit_password);
                    String password = passwordView.getText().toString();

                    if(null == password || "".equals(password)) {
                        passwordView.showError(getResources().getDrawable(R.drawable.error_editsharp), "密码不能为空");
                    } else {

                        // 打开模态界面，截住一切操作
                        BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(LoginActivity.this, LoginActivity.this.findViewById(R.id.top_layout));

                        AsyncTaskResult result = new AsyncTaskResult() {

                            @Override
                            public void httpServiceResult(String methodResult) {

                                // The popup is dismissed before parsing, so it still closes when
                                // the reply is malformed and parsing throws.
                                try {
                                    // 关闭模态界面
                                    popupWindow.dismiss();

                                    JSONObject o = new JSONObject(methodResult);

                                    // Status 1 is treated as success. Any other status shows the
                                    // server's "msg" text as a toast and leaves the user on this
                                    // screen.
                                    if (o.getInt("status") == 1) {

                                        // 提取data节点的信息
                                        JSONObject data = o.getJSONObject("data");

                                        // 登录缓存信息
                                        JSONObject loginCache = new JSONObject();

                                        // The token is read from the top level of the reply, while
                                        // the user fields come from its "data" object. A missing
                                        // key throws JSONException and nothing is cached.
                                        loginCache.put("token", o.getString("token"));
                                        loginCache.put("id", data.getString("id"));
                                        loginCache.put("user_type", data.getString("user_type"));
                                        loginCache.put("username", data.getString("username"));
                                        loginCache.put("mobile", data.getString("mobile"));

                                        if (null != data.getString("avatar_url")) {
                                            loginCache.put("avatar_url", data.getString("avatar_url"));
                                        }
                                        // work_number is stored only when the key exists and is
                                        // not JSON null, so the cached object may lack it.
                                        if (!data.isNull("work_number")) {
                                            loginCache.put("work_number", data.getString("work_number"));
                                        }

                                        // 将用户信息插入表中
                                        DBUtil dbUtil = new DBUtil(LoginActivity.this, 1);

                                        // 登录缓存仅缓存一条内容，因此每次存储都将清除历史数据
                                        dbUtil.delete("LOGIN_INFO");

                                        // Because the table is cleared first, LOGIN_INFO holds
                                        // only the latest login.
                                        dbUtil.insert("LOGIN_INFO", loginCache);

                                        // 进入主页
                                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);

                                        LoginActivity.this.startActivity(intent);

                                        // Finishing removes the login screen from the back stack,
                                        // so Back from the home screen does not return here.
                                        LoginActivity.this.finish();

                                    } else {

                                        Toast.makeText(LoginActivity.this, o.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (
                                        JSONException e) {
                                    // A reply that fails to parse is only logged. The user gets no
                                    // message, but the popup is already closed.
                                    e.printStackTrace();
                                }

                            }

                        };

                        // Posts to the login path and delivers the raw response body to the
                        // callback above.
                        HttpPostClient httpPostClient = new HttpPostClient(LoginActivity.this, "/mobile/user/login", result);

                        // 输入信息封装
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("mobile", userName);
                        param.put("password", password);
                        // Every request sends the fixed value "android" as login_type next to the
                        // phone and password.
                        param.put("login_type", "android");

                        // execute returns at once; the result arrives later through
                        // httpServiceResult.
                        httpPostClient.execute(param);

                    }

                }
            }

        });

        // 注册功能绑定
        loginRegist.setOnClickListener(new MenuClick(this, RegisterFragment.class));

        // 绑定忘记密码事件
        iForget.setOnClickListener(new MenuClick(this, ForgetPasswordFragment.class));
    }

    /**
     * Builds the non-cancelable consent dialog, so only its buttons close it. When one is already
     * open, this new dialog is configured but never shown.
     */
    private void showProfileDialog(Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);

        if (!isDialogShowing){
            dialog.show();
            isDialogShowing = true;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }
        });
        Window window = dialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.common_profile_bg);
            window.setContentView(R.layout.dialog_profile);

            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics display = activity.getResources().getDisplayMetrics();
            int width = display.widthPixels ;
            int height = display.heightPixels;

            // The dialog takes 87% of the screen width and 72% of its height, truncated. On
            // 1080x1920 that is 939 by 1382 pixels.
            params.width = (int) (width * 0.87);
            params.height = (int) (height * 0.72);

            window.setAttributes(params);

            final Button iConfirm = (Button) window.findViewById(R.id.confirm);
            Button iCancel = (Button) window.findViewById(R.id.cancel);
            TextView iSecret = (TextView) window.findViewById(R.id.secret);
            TextView iProfile = (TextView) window.findViewById(R.id.profile);
            TextView iSecret2 = (TextView) window.findViewById(R.id.secret2);
            // A fresh editor per dialog means a value staged in an earlier, cancelled dialog is
            // dropped.
            iEditor = iPreferences.edit();
            CheckBox iAgree = (CheckBox) window.findViewById(R.id.agree);

            iAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // Ticking the box enables confirm and stages true. Unticking disables confirm and
                 // stages false, so confirm can only save true.
                 if (isChecked){
                     iConfirm.setEnabled(true);
                     iEditor.putBoolean("isRead", true);
                 }else {
                     iConfirm.setEnabled(false);
                     iEditor.putBoolean("isRead", false);
                 }
                }
            });
            iConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persists the staged flag asynchronously, then closes the dialog. The user
                    // must tap submit again to log in.
                    iEditor.apply();
                    dialog.dismiss();
                }
            });
            iCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes without apply(), leaving "isRead" as it was, so the next
                    // submit shows the dialog again.
                    dialog.dismiss();
                }
            });
            // The three links in the consent text all open the same page.
            iSecret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(LoginActivity.this, PROFILE_URL);
                }
            });
            iProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(LoginActivity.this, PROFILE_URL);
                }
            });
            iSecret2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebDialog(LoginActivity.this, PROFILE_URL);
                }
            });
        }
    }

    /**
     * Opens a non-cancelable dialog showing url in a WebView, pinned to the top of the screen.
     */
    private void showWebDialog(Activity activity, String url){
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);

        if (!isProfileShowing){
            dialog.show();
            isProfileShowing = true;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isProfileShowing = false;
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.common_profile_bg);
            window.setContentView(R.layout.dialog_profile_details);

            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics display = activity.getResources().getDisplayMetrics();
            int width = display.widthPixels ;
            int height = display.heightPixels;

            // The dialog spans the full width and 98% of the height. On a 1920-pixel-tall screen
            // that is 1881 pixels.
            params.width = width;
            params.height = (int) (height * 0.98);
            window.setAttributes(params);
            window.setGravity(Gravity.TOP);

            final WebView iProfileView = (WebView) window.findViewById(R.id.profile_web);
            // The page loads into the dialog's WebView as soon as the dialog is set up.
            iProfileView.loadUrl(url);
            View iClose = window.findViewById(R.id.close);

            iClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close is the only way out of this dialog. The WebView is destroyed before
                    // the dialog is dismissed, and each later call builds a new one.
                    iProfileView.destroy();
                    dialog.dismiss();
                }
            });
        }
    }
}
