/*
 * Lets the user attach an extended-service record from an installation order to a device code that
 * is typed in or scanned, then posts a bind request. initPage reads the order from the hosting
 * activity's intent and wires the edit box, the bind button and the scan button. afterTextChanged
 * and onActivityResult both check the code with StringUtil.isSnCode, then fill the service card
 * and keep sNCode and the bind button's enabled state in step. bindInsurance posts token, setup
 * id, sNCode and insurance order id behind a loading popup, and on status 1 broadcasts a
 * NotifyEvent and closes the activity 1.5 seconds later.
 */
package rtsf.root.com.rtmaster.fragment.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.beans.InstallOrderBean;
import rtsf.root.com.rtmaster.beans.InsuranceBean;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.fragment.home.BarCodeFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.StringUtil;

/**
 * 延保服务绑定
 */
public class InsuranceBindFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    EditText iEdit;
    TextView debug;
    Button iBind, iScan;
    FrameLayout iScanLayout;

    TextView iPN, iLimit, iValidity;

    LinearLayout mServiceCard;
    /**
     * Taken from the hosting activity in initPage; only its "token" is read, when a bind request
     * is built.
     */
    private JSONObject loginInfo = null;
    View view;
    InstallOrderBean mInstallOrderBean;
     InsuranceBean mInsuranceBean;
    /**
     * iSetupId is the order id from the intent; sNCode holds the last code that passed isSnCode,
     * is reset to "" on a rejected code and is null until the first edit or scan.
     */
    String iSetupId,sNCode;

    public InsuranceBindFragment() {
        super(R.layout.fragment_extended_bind);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        loginInfo = activity.getLoginInfo();
        iEdit = (EditText)view.findViewById(R.id.e_pn);
        iBind = (Button)view.findViewById(R.id.bind);
        iScan = (Button) view.findViewById(R.id.scan);
        iScanLayout = (FrameLayout)view.findViewById(R.id.fl_scan);
        debug = (TextView)view.findViewById(R.id.debug);
        iPN = (TextView) view.findViewById(R.id.service_pn);
        iLimit = (TextView) view.findViewById(R.id.service_limit);
        iValidity = (TextView) view.findViewById(R.id.service_validity);
        mServiceCard = (LinearLayout) view.findViewById(R.id.service_card);

        iBind.setOnClickListener(this);
        iEdit.addTextChangedListener(this);

        // When the intent has no "data" extra, iSetupId and mInsuranceBean stay null.
        mInstallOrderBean = (InstallOrderBean) getActivity().getIntent().getSerializableExtra("data") ;
        if(mInstallOrderBean != null) {
            Log.d("待绑定信息---", JSON.toJSONString(mInstallOrderBean.getData().getInsuran_info()));
            iSetupId = mInstallOrderBean.getData().getId();
            mInsuranceBean = mInstallOrderBean.getData().getInsuran_info();
        }

        // Before navigating to BarCodeFragment, the current edit-box text is handed over as the
        // "code" extra and the old error message is cleared.
        final MenuClick click = new MenuClick(activity, BarCodeFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick clickListener) {
                debug.setText("");
                clickListener.addIntent("code", ((TextView)view.findViewById(R.id.e_pn)).getText().toString());
                clickListener.go();
            }
            @Override
            public void callBack() {

            }
        });
        iScan.setOnClickListener(click);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bind) {
            bindInsurance();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-checks the whole text: a valid code fills and shows the card and enables
        // binding, anything else clears the card and sNCode and disables binding again.
        if(StringUtil.isSnCode(s.toString())) {
            createServiceCard(s.toString());
            sNCode = s.toString();
            iBind.setEnabled(true);
        } else {
            sNCode = "";
            iBind.setEnabled(false);
            iPN.setText("");
            iLimit.setText("");
            iValidity.setText("");
            mServiceCard.setVisibility(View.GONE);
        }
    }

    private void createServiceCard(String sn) {
        iPN.setText(sn);
        iLimit.setText(mInsuranceBean.getInfo().getDetail());
        // year_type arrives as a string and is parsed to the int that getValidityStr turns into an
        // end date.
        iValidity.setText(getValidityStr(Integer.parseInt(mInsuranceBean.getInfo().getYear_type())));
        mServiceCard.setVisibility(View.VISIBLE);
    }

    /**
     * Builds "today-end", where end is today plus 2 + type months: type 0 gives 2 months, type 1
     * gives 3 and type 3 gives 5.
     */
    private String getValidityStr(int type) {
        int month = 2;
        if(type != 0) {
            month += type;
        }
        return StringUtil.getCurrentDate()+"-"+ StringUtil.getIncreasesDate(month);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no intent (the scanner left with Back) or without "code" falls back to
        // 99, which matches no case.
        switch (data == null ? 99 : data.getIntExtra("code", 99)) {

            // Scan result: every returned entry is joined with commas and the trailing comma is
            // cut, so ["A"] gives "A" and ["A","B"] gives "A,B", which then has to pass isSnCode
            // as a single string.
            case 1:
                // An empty list leaves the edit box, the card and the button as they were.
                if(data.getParcelableArrayListExtra("array").size() >= 1) {
                    ArrayList arry = data.getParcelableArrayListExtra("array");
                    StringBuffer sb = new StringBuffer();
                    for(Object code:arry) {
                        sb.append((String) code+",");
                    }
                    String codes = sb.toString();
                    String code = codes.substring(0,codes.length()-1);
                    if(!TextUtils.isEmpty(code)) {
                        if(StringUtil.isSnCode(code)){
                            // setText already fires afterTextChanged, which fills the card and
                            // enables binding, so the next three lines repeat that state.
                            iEdit.setText(code);
                            createServiceCard(code);
                            iBind.setEnabled(true);
                            sNCode = code;
                        }else {
                            // A rejected scan keeps the previous edit-box text and button state
                            // but clears sNCode, and shakes the message to draw attention.
                            debug.setText("请扫描正确的设备编码！");
                            sNCode = "";
                            shakeAnimation(debug);
                        }
                    }
                }
                break;
            case 0:
                // Clearing the box runs afterTextChanged again with empty text.
                TextView txtCode = (TextView)view.findViewById(R.id.e_pn);
                txtCode.setText("");
                break;
        }

    }

    /**
     * Moves the view from 0 to 10 pixels along x, and the CycleInterpolator turns that into three
     * back-and-forth swings within 500 ms.
     */
    private void shakeAnimation(View ui) {
        Animation translateAnimation = new TranslateAnimation(0,10,0,0);
        translateAnimation.setInterpolator(new CycleInterpolator(3));
        translateAnimation.setDuration(500);
        ui.startAnimation(translateAnimation);
    }

    /**
     * 绑定
     */
    protected void bindInsurance() {
        HashMap<String, String> params = new HashMap<String, String>();

        // If loginInfo has no "token", getString throws, the remaining puts are skipped, and the
        // request below is still sent with whatever map was built.
        try {
            params.put("token", loginInfo.getString("token"));
            params.put("setup_id", iSetupId);
            params.put("bar_code", sNCode);
            params.put("insuran_order_id", mInsuranceBean.getInfo().getInsurance_order_id());
            params.put("bind_type","1");
            Log.d("延保服务绑定参数", JSON.toJSONString(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The popup is dismissed first in the callback, so it closes whether the reply is a
        // success, an error status or unparsable.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
        HttpPostClient client = new HttpPostClient(getActivity(), "/mobile/warranty/insuranceBind", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {

                popupWindow.dismiss();

                JSONObject tempData = null;
                try {
                    tempData = new JSONObject(result);

                    com.alibaba.fastjson.JSONObject.parseObject(result);

                    // Any status other than 1 shows the server's msg and keeps the screen open, so
                    // the user can retry.
                    if(tempData.getInt("status") != 1){
                        debug.setText(tempData.getString("msg"));
                        return;
                    }

                    // Subscribers registered on the default EventBus are told that a bind
                    // succeeded.
                    EventBus.getDefault().post(new NotifyEvent(true, true));
                    Toast.makeText(activity,"绑定成功！",Toast.LENGTH_LONG).show();

                    // The 1500 ms delay lets the success toast show before the activity closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    },1500);

                } catch (JSONException e) {
                    // An unparsable reply, or one missing status or msg, puts the exception text
                    // into the debug view.
                    e.printStackTrace();
                    debug.setText(e.getMessage());
                }

            }
        }); //对应上面的那个httpCallback。就是一个回调。
        client.execute(params);
    }
}
