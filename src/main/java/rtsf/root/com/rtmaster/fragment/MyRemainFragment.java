/*
 * Shows the user's balance and linked payout accounts, and sends taps on each account to either a
 * view screen or an add/edit screen. initPage hands off to myBankCard, which wires the proceeds
 * entry, stores the root view and schedules loadData 10 ms later. loadData posts the token and, on
 * status 1, shows the money, bank card number and Alipay account. For each account it chooses the
 * click target by whether the returned string is empty. onActivityResult runs loadData again when
 * request code 10001 comes back.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.home.MyProceedsFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;

public class MyRemainFragment extends BaseFragment {

    /**
     * Set in myBankCard before loadData is scheduled; loadData relies on it both as the overlay
     * anchor and for widget lookups.
     */
    private View view;

    public MyRemainFragment() {
        super(R.layout.myremain);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // 我的银行卡
        myBankCard( view );
    }

    /**
     *  我的银行卡
     */
    protected void myBankCard( View view ){
        this.view = view;
        // The proceeds entry always opens MyProceedsFragment, whatever data is loaded.
        view.findViewById(R.id.myproceeds).setOnClickListener(
                new MenuClick( getActivity( ), MyProceedsFragment.class)
        );

        view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                },10);
    }

    protected void loadData(){
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("token",activity.getLoginInfo().getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The overlay is dismissed at the start of the callback, before any parsing.
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        new HttpPostClient(getActivity(), "/mobile/mechanic/myMoney", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String json) {
                try {
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        ((TextView) MyRemainFragment.this.view.findViewById(R.id.myremain_value)).setText(data.getString("money"));

                        // 银行卡
                        TextView my_bank_card = (TextView) MyRemainFragment.this.view.findViewById(R.id.my_bank_card);
                        View my_bank_card_click = MyRemainFragment.this.view.findViewById(R.id.my_bank_card_click);
                        String bank_number = data.getString("bank_number");
                        my_bank_card.setText( data.getString("bank_number") );
                        // A non-empty card number opens MyBankCardFragment; an empty one opens
                        // MyBankCardAddFragment. The listener is replaced on every successful
                        // load, so the target follows the latest data.
                        if( bank_number!=null && !"".equals( bank_number ) ){
                            my_bank_card_click.setOnClickListener(
                                    new MenuClick(activity, MyBankCardFragment.class)
                            );
                        } else {
                            my_bank_card_click.setOnClickListener(
                                    new MenuClick(activity, MyBankCardAddFragment.class)
                            );
                        }

                        // 支付宝
                        TextView my_zhifubao = (TextView) MyRemainFragment.this.view.findViewById(R.id.my_zhifubao);
                        View my_zhifubao_click = MyRemainFragment.this.view.findViewById(R.id.my_zhifubao_click);
                        String alipay_account = data.getString("alipay_account");
                        my_zhifubao.setText( data.getString("alipay_account") );
                        // Same choice for Alipay: a non-empty account opens MyAliPayFragment, and
                        // an empty one opens MyAliPayEditFragment.
                        if( alipay_account!=null && !"".equals( alipay_account ) ){
                            my_zhifubao_click.setOnClickListener(
                                    new MenuClick(activity, MyAliPayFragment.class)
                            );
                        } else {
                            my_zhifubao_click.setOnClickListener(
                                    new MenuClick(activity, MyAliPayEditFragment.class)
                            );
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回后刷新数据
        if(requestCode == 10001 ){
            loadData();
        }
    }

}
