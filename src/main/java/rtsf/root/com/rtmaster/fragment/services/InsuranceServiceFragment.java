/*
 * Reads the setup order from the "installOrder" extra and, shortly after layout, fetches the
 * warranty offers for it. Each offer becomes a RadioButton tagged with the offer id, and checking
 * one enables the buy button. Buying posts that id with the token and setup_id. On status 1 it
 * posts a NotifyEvent, shows a toast and closes the activity after 1.5 s. On any failure the
 * server's msg or the JSON error text goes into the message view.
 */
package rtsf.root.com.rtmaster.fragment.services;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.beans.InstallOrderBean;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 购买延保: lists the warranty offers for the setup order and places the chosen one.
 */
public class InsuranceServiceFragment extends BaseFragment {

    /**
     * Holds one generated RadioButton per offer and is rebuilt on each load.
     */
    RadioGroup iOffers;
    TextView debug;
    /**
     * Enabled only while an offer is checked.
     */
    Button iBuy;
    View view;
    private JSONObject loginInfo = null;
    InstallOrderBean mInstallOrderBean;
    /**
     * Id of the setup order sent as setup_id; null when the extra is absent.
     */
    String iSetupId;

    public InsuranceServiceFragment() {
        super(R.layout.insurance_service_page);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        loginInfo = activity.getLoginInfo();
        iOffers = (RadioGroup) view.findViewById(R.id.insurance_offer_group);
        debug = (TextView) view.findViewById(R.id.insurance_service_msg);
        iBuy = (Button) view.findViewById(R.id.insurance_buy);

        // The key differs from the "data" extra that InsuranceOrderFragment reads.
        mInstallOrderBean = (InstallOrderBean) getActivity().getIntent().getSerializableExtra("installOrder");
        if (mInstallOrderBean != null) {
            iSetupId = mInstallOrderBean.getData().getId();
        }

        iOffers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group's check is cleared, which disables buying again.
                iBuy.setEnabled(checkedId != -1);
            }
        });
        iBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the checked button by its generated id; its tag holds the offer id as a
                // String.
                View checked = iOffers.findViewById(iOffers.getCheckedRadioButtonId());
                // null when nothing is checked, in which case the click does nothing.
                if (checked != null) {
                    buyInsurance((String) checked.getTag());
                }
            }
        });

        // Posted so the loading popup has a laid-out view to anchor to.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOffers();
            }
        }, 10);
    }

    /**
     * 延保套餐
     */
    protected void loadOffers() {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("token", loginInfo.getString("token"));
            params.put("setup_id", iSetupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        new HttpPostClient(getActivity(), "/mobile/warranty/insuranceList", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                popupWindow.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") != 1) {
                        debug.setText(json.getString("msg"));
                        return;
                    }
                    JSONArray offers = json.getJSONArray("data");
                    // Removes earlier buttons so a reload does not add a second copy of each
                    // offer.
                    iOffers.removeAllViews();
                    for (int i = 0; i < offers.length(); i++) {
                        JSONObject offer = offers.getJSONObject(i);
                        RadioButton button = new RadioButton(getActivity());
                        // Gives each button its own id, which the buy click's
                        // getCheckedRadioButtonId and findViewById lookup rely on.
                        button.setId(View.generateViewId());
                        // The tag carries the offer id that buyInsurance sends as insurance_id.
                        button.setTag(offer.getString("id"));
                        // Name and price on the first line and detail on the second; for example,
                        // name "A" with price "99" shows "A    ￥99".
                        button.setText(offer.getString("name") + "    ￥" + offer.getString("price") + "\n" + offer.getString("detail"));
                        button.setTextSize(15);
                        button.setPadding(0, 20, 0, 20);
                        iOffers.addView(button);
                    }
                    // An empty list shows a notice instead of leaving the group blank.
                    if (offers.length() == 0) {
                        debug.setText("暂无延保服务");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    debug.setText(e.getMessage());
                }
            }
        }).execute(params);
    }

    /**
     * 下单
     */
    protected void buyInsurance(String insuranceId) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("token", loginInfo.getString("token"));
            params.put("setup_id", iSetupId);
            // The chosen offer's id, taken from the checked button's tag.
            params.put("insurance_id", insuranceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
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
                    // The order page reloads and shows the new warranty status (未支付 → pay).
                    EventBus.getDefault().post(new NotifyEvent(true, true));
                    Toast.makeText(activity, "下单成功！", Toast.LENGTH_LONG).show();
                    // The 1500 ms delay keeps the toast visible before the activity closes. The
                    // Handler is created in a callback that runs on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 1500);
                } catch (JSONException e) {
                    e.printStackTrace();
                    debug.setText(e.getMessage());
                }
            }
        }).execute(params);
    }
}
