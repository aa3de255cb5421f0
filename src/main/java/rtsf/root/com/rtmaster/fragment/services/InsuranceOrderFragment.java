/*
 * Shows the warranty detail from the InstallOrderBean in the "data" extra, then posts token,
 * setup_id and insuran_order_id to /mobile/warranty/insuranceOrder. On status 1 it fills in the
 * paying company and the amount, loads the QR image with Glide and enables the paid button.
 * Otherwise the server's msg, or a JSON error text, goes into the message view. Tapping paid posts
 * a NotifyEvent and closes the activity.
 */
package rtsf.root.com.rtmaster.fragment.services;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.beans.InstallOrderBean;
import rtsf.root.com.rtmaster.beans.InsuranceBean;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 延保支付: fetches the payment QR of the unpaid warranty order for the customer to scan.
 */
public class InsuranceOrderFragment extends BaseFragment {

    /**
     * debug shows the server's msg or a JSON parse error on this page.
     */
    TextView iDetail, iCompany, iAmount, debug;
    ImageView iQrCode;
    /**
     * The successful payment reply is the only place in this class that enables this button.
     */
    Button iPaid;
    View view;
    /**
     * Login JSON from the host activity; its "token" goes with every request.
     */
    private JSONObject loginInfo = null;
    InstallOrderBean mInstallOrderBean;
    InsuranceBean mInsuranceBean;
    /**
     * setup_id for the request; stays null when the intent has no "data" extra.
     */
    String iSetupId;

    public InsuranceOrderFragment() {
        super(R.layout.insurance_order_page);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        loginInfo = activity.getLoginInfo();
        iDetail = (TextView) view.findViewById(R.id.insurance_order_detail);
        iCompany = (TextView) view.findViewById(R.id.insurance_order_company);
        iAmount = (TextView) view.findViewById(R.id.insurance_order_amount);
        iQrCode = (ImageView) view.findViewById(R.id.insurance_order_qrcode);
        debug = (TextView) view.findViewById(R.id.insurance_order_msg);
        iPaid = (Button) view.findViewById(R.id.insurance_order_paid);

        // This fragment reads the "data" extra, while InsuranceServiceFragment reads
        // "installOrder".
        mInstallOrderBean = (InstallOrderBean) getActivity().getIntent().getSerializableExtra("data");
        if (mInstallOrderBean != null) {
            iSetupId = mInstallOrderBean.getData().getId();
            mInsuranceBean = mInstallOrderBean.getData().getInsuran_info();
            iDetail.setText(mInsuranceBean.getInfo().getDetail());
        }

        // The customer pays by scanning; the order page then reloads and shows the status the
        // server now has.
        iPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NotifyEvent(true, true));
                activity.finish();
            }
        });

        // Deferred by 10 ms so the request starts after initPage returns and the view it anchors
        // the loading popup to is attached.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPayment();
            }
        }, 10);
    }

    /**
     * 支付信息
     */
    protected void loadPayment() {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("token", loginInfo.getString("token"));
            params.put("setup_id", iSetupId);
            // Request key is insuran_order_id; the value is the warranty order id kept in
            // InsuranceBean.
            params.put("insuran_order_id", mInsuranceBean.getInfo().getInsurance_order_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The popup is dismissed first thing in the callback, whatever the outcome.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        // Same path as buyInsurance in InsuranceServiceFragment, but with insuran_order_id here
        // instead of insurance_id.
        new HttpPostClient(getActivity(), "/mobile/warranty/insuranceOrder", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                popupWindow.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") != 1) {
                        debug.setText(json.getString("msg"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    iCompany.setText(data.getString("pay_company_name"));
                    iAmount.setText("付款金额: " + data.getString("total_amount") + " 元");
                    // qrcode is an image URL that Glide loads into the view asynchronously.
                    Glide.with(activity).load(data.getString("qrcode")).into(iQrCode);
                    iPaid.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse error text is shown so the user sees why the page stayed empty.
                    debug.setText(e.getMessage());
                }
            }
        }).execute(params);
    }
}
