/*
 * Drives the registration page: requesting an SMS verification code, toggling password visibility
 * and agreement acceptance, and submitting the account. sendCheckCode checks the mobile number,
 * posts it to sendMobileVerify, and disables the button for a 60-second countdown driven by a
 * Timer and a main-thread Handler. submit posts the mobile number, code and password to the
 * register endpoint. On status 1 it hands the returned token to MenuClick, which opens
 * ProfileFragment. isSelect, toggled by the agreement icon, gates submission.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;
import com.best.six.man.definedview.listen.ClearEditRightClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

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
import rtsf.root.com.rtmaster.util.StringUtil;

public class RegisterFragment extends BaseFragment {
    public RegisterFragment() {
        super(R.layout.menu_regeister);
    }

    /**
     * The icon currently shown at the right of the password field. It starts as password_unsee,
     * matching a hidden password, and the right-click handler switches on it to decide the next
     * state.
     */
    private int passwordSeeId = R.mipmap.password_unsee;
    /**
     * True while the agreement is accepted; it starts true, matching the zc_xg icon set in
     * initPage.
     */
    private boolean isSelect = true;

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        sendCheckCode(view);
        submit(view);
        ClearEditView password = (ClearEditView) view.findViewById(R.id.regeister_editview_password);
        iv_agress = (ImageView) view.findViewById(R.id.iv_agress);
        password.setRightClick(new ClearEditRightClick() {
            @Override
            public void rightClick(View v) {
                ClearEditView editText = (ClearEditView) v;
                switch (passwordSeeId) {
                    case R.mipmap.password_see:
                        passwordSeeId = R.mipmap.password_unsee;
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        editText.setRightClearDrawable(R.mipmap.password_unsee);
                        break;
                    case R.mipmap.password_unsee:
                        passwordSeeId = R.mipmap.password_see;
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        editText.setRightClearDrawable(R.mipmap.password_see);
                        break;
                }
                Editable content = editText.getText();
                // Changing the input type can move the cursor, so the selection is put back at the
                // end of the text.
                Selection.setSelection(content, content.length());
            }
        });

        view.findViewById(R.id.protocol).setOnClickListener(new MenuClick(activity, ProtocolFragment.class));
        iv_agress.setImageResource(R.mipmap.zc_xg);
        iv_agress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches flip isSelect and set the icon that matches the new state: zc_wxg
                // for not accepted, zc_xg for accepted.
                if (isSelect) {
                    isSelect = !isSelect;
                    iv_agress.setImageResource(R.mipmap.zc_wxg);
                } else {
                    isSelect = !isSelect;
                    iv_agress.setImageResource(R.mipmap.zc_xg);
                }
            }
        });
    }
    private ImageView iv_agress;

    protected void sendCheckCode(final View view) {
        final View checkCode = view.findViewById(R.id.regeister_button_checkcode);
        checkCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view1) {
                ClearEditView mobile = (ClearEditView) view.findViewById(R.id.regeister_editview_mobile);
                String mobileText = mobile.getText().toString();
                // An empty or malformed number shows an error on the field and sends no request;
                // StringUtil.isMobile decides whether the format is valid.
                if (TextUtils.isEmpty(mobileText)) {
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp), "手机号不能为空");
                } else {
                    if (!StringUtil.isMobile(mobileText)) {
                        mobile.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入正确的手机号");
                        return;
                    }
                    HashMap<String, String> parm = new HashMap<>();
                    parm.put("mobile", mobileText);
                    // The response is ignored, and the countdown starts as soon as the request is
                    // started, whatever the server answers.
                    new HttpPostClient(RegisterFragment.this.getActivity(), "/mobile/user/sendMobileVerify", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                        }
                    }).execute(parm);

                    checkCode.setEnabled(false);
                    final TextView textView = (TextView) view1;
                    // The Handler is created on the UI thread inside the click, so Timer ticks
                    // from the background thread are delivered here and may touch the views. It
                    // stops updating once the activity is destroyed.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (RegisterFragment.this.activity.isDestroyed()) return;
                            // Any positive count shows the remaining seconds; zero re-enables the
                            // button and restores the label and color.
                            if (msg.arg1 > 0) {
                                textView.setText(msg.arg1 + "秒后重发");
                            } else {
                                checkCode.setEnabled(true);
                                textView.setText("重新发送");
                                textView.setTextColor(getResources().getColor(R.color.c_f28193));
                            }

                        }
                    };
                    textView.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                                       // With a zero delay and a 1000 ms period, the ticks send
                                       // 60, 59, ..., 1 and then 0. The label therefore counts
                                       // down for about 60 seconds, and the button returns on the
                                       // sixty-first tick.
                                       private int times = 60;

                                       @Override
                                       public void run() {
                                           // The timer is cancelled on the tick that holds 0, yet
                                           // that tick still sends its message, and that message
                                           // is what re-enables the button.
                                           if (times == 0) {
                                               timer.cancel();
                                           }
                                           Message message = new Message();
                                           message.arg1 = times;
                                           handler.sendMessage(message);
                                           times--;
                                       }
                                   }
                            , 0, 1000);
                }
            }
        });
    }

    protected void submit(final View view) {
        View submit = view.findViewById(R.id.regeister_submit);
        submit.setOnClickListener(new MenuClick(this.getActivity(), ProfileFragment.class, new MenuClickListener() {
            @Override
            public void before(final MenuClick menuClick) {
                ClearEditView mobile = (ClearEditView) view.findViewById(R.id.regeister_editview_mobile);
                // Submission is blocked until the agreement is accepted; the error is shown on the
                // mobile field.
                if (!isSelect) {
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp), "请选择同意注册协议");
                    return;
                }
                String mobileText = mobile.getText().toString();
                ClearEditView checkCode = (ClearEditView) view.findViewById(R.id.regeister_editview_checkcode);
                String checkCodeText = checkCode.getText().toString();
                ClearEditView password = (ClearEditView) view.findViewById(R.id.regeister_editview_password);
                String passwordText = password.getText().toString();
                // The three fields are sent as entered, with no local checks on them here; the
                // server's status and msg decide the outcome.
                HashMap<String, String> parm = new HashMap<>();
                parm.put("mobile", mobileText);
                parm.put("verify", checkCodeText);
                parm.put("password", passwordText);
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(RegisterFragment.this.activity, view);
                new HttpPostClient(RegisterFragment.this.getActivity(), "/mobile/mechanic/register", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            // The popup is dismissed before parsing, so the loading popup closes
                            // even for invalid JSON.
                            popupWindow.dismiss();
                            JSONObject jsonObject = new JSONObject(result);
                            // On status 1 the token from the response is passed to go; otherwise
                            // the msg is shown in a toast, but only when it is non-empty.
                            if (jsonObject.getInt("status") == 1) {
                                String token = jsonObject.getString("token");
                                menuClick.go(token);
                            } else {
                                if (!TextUtils.isEmpty(jsonObject.getString("msg")))
                                    Toast.makeText(RegisterFragment.this.getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(parm);
            }

            @Override
            public void callBack() {
                // Finishes the activity that hosts this fragment.
                RegisterFragment.this.getActivity().finish();
            }
        }));
    }


}
