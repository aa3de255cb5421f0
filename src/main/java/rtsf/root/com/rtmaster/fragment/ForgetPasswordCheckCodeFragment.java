/*
 * Second step of a password reset. It posts the stored mobile number to request an SMS code, then
 * runs a 60-second countdown on the send button. It also posts the typed code with the mobile
 * number to verify it. Both requests read the mobile field, so setMobile must be called before
 * either button is clicked. On a verify response with status 1, a finish fragment is given the
 * same mobile number and replaces this one. The countdown timer is shared between the send click
 * handler and onDestroy, which cancels it.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.best.six.man.definedview.editview.ClearEditView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 忘记密码二
 */
public class ForgetPasswordCheckCodeFragment extends BaseFragment{
    /**
     * Null until setMobile is called. Both requests send it as the "mobile" parameter, and the tip
     * text shown after sending includes it.
     */
    private  String mobile;
    /**
     * Holds the most recent countdown timer so onDestroy can cancel it. Each send click replaces
     * it with a new Timer.
     */
    private Timer timer;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ForgetPasswordCheckCodeFragment() {
        super(R.layout.forget_password_checkcode);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        checkCode(view);
        next(view);
    }

    /**
     * 获取验证码
     * @param view
     */
    public void checkCode(final View view){
        // The button is kept as a final local because the countdown handler re-enables it when the
        // count reaches zero.
        final View checkCode=view.findViewById(R.id.forget_button_checkcode);
        checkCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                HashMap<String,String> post=new HashMap<String,String>();
                post.put("mobile",mobile);
                // The callback acts only on status 1, showing the server's msg as a toast. Other
                // statuses show nothing, and an unparsable body is only printed.
                HttpPostClient client=new HttpPostClient(getActivity(),"/mobile/user/sendMobileVerify",new AsyncTaskResult(){
                    @Override
                    public void httpServiceResult(String result) {
                       try{
                           JSONObject json=new JSONObject(result);
                           if(json.getInt("status")==1)
                           {
                               Toast.makeText(getActivity(),json.getString("msg"), Toast.LENGTH_LONG).show();
                           }
                       }catch(JSONException e){
                           e.printStackTrace();
                       }
                    }
                });
                client.execute(post);
                // The tip text and the disabled button are applied as soon as the request is
                // started, without waiting for its response.
                TextView tip=(TextView)view.findViewById(R.id.forget_tip);
                tip.setText("验证码已以短信形式发送到了"+mobile+"的手机上，请将验证码填入上方输入框内");
                checkCode.setEnabled(false);
               final TextView checkCodeText=(TextView)sender;
                // The handler is created inside onClick, on the UI thread, so messages sent from
                // the Timer thread update views on that thread. It returns early once the activity
                // is destroyed so no views of a finished page are touched.
                final Handler handler=new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(activity.isDestroyed())
                            return;
                        // A positive arg1 is the seconds left and becomes the label. A zero
                        // re-enables the button and restores its resend label and colour.
                        if(msg.arg1>0)
                        {
                            checkCodeText.setText(msg.arg1+"秒后重发");
                        }else{
                            checkCode.setEnabled(true);
                            checkCodeText.setText("重新发送");
                            checkCodeText.setTextColor(getResources().getColor(R.color.c_f28193));
                        }
                    }
                };
                checkCodeText.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                timer=new Timer();
                // Runs at once and then every 1000 ms, sending arg1 values 60, 59, …, 1, 0. The
                // label therefore counts down for 60 seconds, and the final 0 message resets the
                // button.
                timer.schedule(new TimerTask(){
                    private  int times=60;
                    @Override
                    public void run() {
                        // At 0 the timer is cancelled, but this same run still sends the 0
                        // message. Cancelling inside run only stops later runs.
                        if(times==0)
                        {
                            timer.cancel();
                        }
                        Message msg=new Message();
                        msg.arg1=times;
                    handler.sendMessage(msg);
                    times--;
                    }
                },0,1000);
            }
        });
    }
    /**
     * Posts the text typed in the code field with the mobile number. Status 1 moves on to the
     * finish step with the same mobile number; any other status shows the server's msg.
     */
    protected void next(final View view)
    {
        View next=view.findViewById(R.id.forget_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                HashMap<String,String> post=new HashMap<String,String>();
                post.put("verify",((ClearEditView)view.findViewById(R.id.forget_editview_checkcode)).getText().toString());
                post.put("mobile",mobile);
                HttpPostClient client=new HttpPostClient(getActivity(),"/mobile/user/verifyCode",new AsyncTaskResult(){
                    @Override
                    public void httpServiceResult(String result) {
                        try{
                            JSONObject json=new JSONObject(result);
                            if(json.getInt("status")==1)
                            {
                                ForgetPasswordFinishFragment finish=new ForgetPasswordFinishFragment();
                                finish.setMobile(mobile);
                                activity.replaceFragment(finish);
                            }
                            else
                            {
                                Toast.makeText(getActivity(),json.getString("msg"),Toast.LENGTH_LONG).show();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is only created on the first send click, so it can still be null when the page
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
