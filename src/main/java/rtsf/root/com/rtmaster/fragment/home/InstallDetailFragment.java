/*
 * Shows one installation order and lets the user accept or refuse it, open its logistics trail,
 * open a map of the address or dial one of its phone numbers. initPage binds views and click
 * handlers, then schedules loadData, which posts the login token and the host activity's "itemId"
 * extra to /mobile/setup/view. The response fills the TextViews listed in installModel and the
 * status, logistics, gift and delay fields, and initData then renders those fields. On a
 * successful accept the host activity gets result 101 under result code 10001 and finishes, and
 * onActivityResult passes the same result upward when a child screen returns it.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.fragment.BaiDuFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.util.StringUtil;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

public class InstallDetailFragment extends BaseFragment {

    /**
     * Copied from the response's "lng" and "lat" in loadData and handed to BaiDuFragment by the
     * map click; they stay null until that response arrives.
     */
    private String longitude,latitude;
    /**
     * Logistics number and two company fields from the order data; initData shows the number and
     * forwards all three to WuliuActivity, but only when the number is non-empty.
     */
    private String logistics_no, logistics_company,log_company;
    //订单信息
    LinearLayout  ly_hf_per, ly_fp_per, ly_sh_per, ly_order_per, ly_order_wuliu, ly_dh_time, ly_order_time, ly_hf_time, ly_fp_time, ly_sh_time, ly_other_info, ly_order_zengping;
    /**
     * Row views are looked up once in initView, so initData must run after initPage has set view
     * and called initView.
     */
    TextView tv_hf_per, tv_fp_per, tv_sh_per, tv_order_per, tv_order_wuliu, tv_dh_time, tv_order_time, tv_hf_time, tv_fp_time, tv_sh_time,tv_zp,tv_order_zengping,tv_order_info;
    Button save,iOperate;
    /**
     * Filled from the last entry of the response's "doc_sn_Info" array; the response handler in
     * loadData only reads arrive_time, through initData.
     */
    String create_viewer, audit_viewer, allot_viewer, return_viewer;
    String create_time, audit_time, send_time, return_time, arrive_time;
    private View view;
    /**
     * Login JSON whose "token" is sent with every request here; taken from the activity, or from
     * HomeActivity's static copy when the activity returns null.
     */
    private JSONObject loginInfo = null;
    /**
     * Order status from the response; it stays at its default 0 until loadData's response arrives,
     * so a tap on save before then takes the first branch of the status check.
     */
    int code;
    LinearLayout ly_zengping;
    /**
     * Built in loadData as a comma-terminated list of the doc_sn_Info descriptions, with later
     * entries placed first; initData drops the final comma.
     */
    String description="";
    /**
     * Raw "delay_remark" value; initData shows the "无" placeholder when it is empty or the literal
     * text "null".
     */
    String delayRemarkStr;
    TextView delay_remark;
    /**
     * Pairs each response key with the TextView that shows it; loadData walks these pairs in
     * order, clears the view when the key is missing or null, and formats "price" and "setup_time"
     * specially.
     */
    private final Object[][] installModel = {
            {"model", R.id.model},
            {"color", R.id.color},
            {"description", R.id.description},
            {"name", R.id.name},
            {"sign", R.id.sign},
            {"mobile", R.id.mobile},
            {"address", R.id.address},
            {"setup_time", R.id.setup_time},
            {"price", R.id.price},
            {"setup_method", R.id.setup_method},
            {"storage_address", R.id.storage_address},
            {"storekeeper", R.id.storekeeper},
            {"storekeeper_mobile", R.id.storekeeper_mobile},
            {"setup_count", R.id.setup_count},
            {"remark", R.id.remark},
            {"salesman", R.id.sales_name},
            {"salesman_mobile", R.id.sales_mobile}
    };

    public InstallDetailFragment() {
        super(R.layout.install_detail);
    }


    /**
     * Renders the fields filled by loadData into the logistics, arrival time, gift and delay
     * remark rows, and hides the person and time rows. Any exception is only printed, so a failure
     * part-way through leaves the remaining rows as they were.
     */
    private void initData() {
        try {
            // An empty number still leaves the row visible, showing the placeholder in the muted
            // colour instead of the link colour.
            if (logistics_no == null || logistics_no.length() == 0) {
                tv_order_wuliu.setText("无");
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(),R.color.c_c8000000));
                ly_order_wuliu.setVisibility(View.VISIBLE);
            } else {
                ly_order_wuliu.setVisibility(View.VISIBLE);
                tv_order_wuliu.setText(logistics_no);
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(),R.color.c_5093f0));
            }
            // The same check is repeated at click time because the listener reads the fields when
            // tapped, not when it is attached.
            ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logistics_no != null && logistics_no.length() != 0) {
                        Intent intent = new Intent(getActivity(), WuliuActivity.class);
                        intent.putExtra("logistics_no", logistics_no);
                        intent.putExtra("logistics_company", logistics_company);
                        intent.putExtra("log_company", log_company);
                        startActivity(intent);
                    }
                }
            });
            ly_order_per.setVisibility(View.GONE);
            ly_sh_per.setVisibility(View.GONE);
            ly_fp_per.setVisibility(View.GONE);
            ly_hf_per.setVisibility(View.GONE);
            // The "null" comparison covers org.json returning the text "null" from getString for a
            // JSON null value.
            if (arrive_time == null || arrive_time.equals("null") || arrive_time.length() == 0) {
                ly_dh_time.setVisibility(View.GONE);
            } else {
                ly_dh_time.setVisibility(View.GONE);
                tv_dh_time.setText(StringUtil.parserTime(arrive_time, "yyyy-MM-dd HH:mm:ss"));
            }
            ly_order_time.setVisibility(View.GONE);
            ly_sh_time.setVisibility(View.GONE);
            ly_fp_time.setVisibility(View.GONE);
            ly_hf_time.setVisibility(View.GONE);
            // Example: descriptions "A" then "B" build "B,A," in loadData; every non-empty value
            // ends in a comma, so substring removes exactly that last character and shows "B,A".
            if (description == null || description.equals("null") || description.length() == 0){
                tv_zp.setVisibility(View.VISIBLE);
                tv_order_zengping.setText("无");
                ly_zengping.setVisibility(View.VISIBLE);
            }else {
                ly_zengping.setVisibility(View.VISIBLE);
                tv_zp.setVisibility(View.VISIBLE);
                tv_order_zengping.setText(description.substring(0,description.length()-1));
            }
            if (delayRemarkStr == null || delayRemarkStr.equals("null") || delayRemarkStr.length() == 0){
                delay_remark.setText("无");
            }else {
                delay_remark.setText(delayRemarkStr);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row views that initData and loadData use; it must run before either of them
     * touches those fields.
     */
    private void initView() {
        delay_remark = (TextView) view.findViewById(R.id.delay_remark);
        tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
        ly_zengping = (LinearLayout) view.findViewById(R.id.ly_zengping);
        ly_order_zengping = (LinearLayout) view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping = (TextView) view.findViewById(R.id.tv_order_zengping);
        tv_zp = (TextView) view.findViewById(R.id.tv_zp);
        tv_order_wuliu = (TextView) view.findViewById(R.id.tv_order_wuliu);
        tv_dh_time = (TextView) view.findViewById(R.id.tv_dh_time);
        ly_order_wuliu = (LinearLayout) view.findViewById(R.id.ly_order_wuliu);
        ly_dh_time = (LinearLayout) view.findViewById(R.id.ly_dh_time);

        ly_hf_time = (LinearLayout) view.findViewById(R.id.ly_hf_time);
        tv_hf_time = (TextView) view.findViewById(R.id.tv_hf_time);
        ly_hf_per = (LinearLayout) view.findViewById(R.id.ly_hf_per);
        tv_hf_per = (TextView) view.findViewById(R.id.tv_hf_per);
        ly_fp_time = (LinearLayout) view.findViewById(R.id.ly_fp_time);
        tv_fp_time = (TextView) view.findViewById(R.id.tv_fp_time);
        ly_fp_per = (LinearLayout) view.findViewById(R.id.ly_fp_per);
        tv_fp_per = (TextView) view.findViewById(R.id.tv_fp_per);
        ly_sh_time = (LinearLayout) view.findViewById(R.id.ly_sh_time);
        tv_sh_time = (TextView) view.findViewById(R.id.tv_sh_time);
        ly_sh_per = (LinearLayout) view.findViewById(R.id.ly_sh_per);
        tv_sh_per = (TextView) view.findViewById(R.id.tv_sh_per);
        ly_order_time = (LinearLayout) view.findViewById(R.id.ly_order_time);
        tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
        ly_order_per = (LinearLayout) view.findViewById(R.id.ly_order_per);
        tv_order_per = (TextView) view.findViewById(R.id.tv_order_per);

    }


    /**
     * Runs once when the page is created. The order matters: loginInfo and view must be set before
     * any handler or loadData uses them.
     */
    @Override
    protected void initPage(View page, Bundle savedInstanceState) {
        // The assignment inside the condition stores the activity's login info and falls back to
        // the static HomeActivity copy only when that is null.
        if((loginInfo = activity.getLoginInfo()) == null){
            loginInfo = HomeActivity.loginInfo;
        }
        view = page;
        initView();
        // Page type 1 reveals the rating and status blocks; loadData fills the rating stars only
        // for that same type.
        if (getPageType() == 1) {
            page.findViewById(R.id.myorder_about).setVisibility(View.VISIBLE);
            page.findViewById(R.id.myorder_status).setVisibility(View.VISIBLE);
        }
        // 地图
        MenuClick click = new MenuClick(activity, BaiDuFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menu) {
                menu.addIntent("longitude",longitude);
                menu.addIntent("latitude",latitude);
                // The address is read from the TextView at click time, so it reflects whatever
                // loadData has already written there.
                menu.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menu.go();
            }

            @Override
            public void callBack() {

            }
        });
        // The map icon and the address text share one MenuClick, so both open the same map screen
        // with the same extras.
        page.findViewById(R.id.iv_ditu).setOnClickListener(click);
        page.findViewById(R.id.address).setOnClickListener(click);
        // 接单

        save = (Button) page.findViewById(R.id.install_save);

        // before() posts acceptOrder and, on status 1, sets result 101 on the host activity and
        // opens InstallDetailCheckFragment with the item id; callBack() finishes the host
        // activity.
        new MenuClick(activity, InstallDetailCheckFragment.class, new MenuClickListener() {
            @Override
            public void before(final MenuClick menuClick) {
                HashMap<String, String> map = new HashMap<>();
                try{
                    map.put("token",loginInfo.getString("token"));
                    map.put("id", activity.getIntent().getStringExtra("itemId"));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                new HttpPostClient(getActivity(), "/mobile/setup/acceptOrder", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String response) {
                        try {
                            // The loading overlay is dismissed before parsing, so it closes even
                            // when the response is not valid JSON.
                            popupWindow.dismiss();
                            JSONObject json = new JSONObject(response);
                            if(json.getInt("status" ) == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("result", 101);
                                activity.setResult(10001, intent);
                                menuClick.addIntent("itemId", activity.getIntent()
                                        .getStringExtra("itemId"));
                                menuClick.go(null);
                            }
                            else{
                                Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(map);

            }

            @Override
            public void callBack() {
                activity.finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Statuses 0, 2 and 3 only show a toast (their messages say cancelled, already
                // accepted and already completed); any other value sends the accept request.
                if(code == 0){
                    Toast.makeText(getActivity(), "订单已经取消", Toast.LENGTH_SHORT).show();
                }else if (code == 2 ){
                    Toast.makeText(getActivity(), "订单已经接单", Toast.LENGTH_SHORT).show();
                }else if (code == 3){
                    Toast.makeText(getActivity(), "订单已经完成", Toast.LENGTH_SHORT).show();
                }else{
                    HashMap<String, String> map = new HashMap<>();
                    // If reading the token throws, the map lacks "token" but the request is still
                    // sent.
                    try{
                        map.put("token",loginInfo.getString("token"));
                        map.put("id", activity.getIntent().getStringExtra("itemId"));
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                    new HttpPostClient(getActivity(), "/mobile/setup/acceptOrder", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String response) {
                            try {
                                popupWindow.dismiss();
                                JSONObject json = new JSONObject(response);
                                if (json.getInt("status") == 1) {
                                    // On success, NotifyEvent(2) goes out on the default EventBus
                                    // so other subscribers can react, then result 101 under code
                                    // 10001 is set before the host activity finishes.
                                    NotifyEvent notifyEvent = new NotifyEvent(2);
                                    EventBus.getDefault().post(notifyEvent);
                                    Intent intent = new Intent();
                                    intent.putExtra("result", 101);
                                    activity.setResult(10001, intent);
                                    activity.finish();
                                }else {
                                    Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }).execute(map);
                }

            }
        });
        // 拨打电话
        page.findViewById(R.id.mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial intent is built from the tapped TextView's current text, which loadData
                // set from "mobile"; empty text opens nothing.
                String tel = ((TextView) v).getText().toString();
                if (!TextUtils.isEmpty(tel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + tel));
                    // ACTION_DIAL opens the dialer prefilled with the number rather than placing
                    // the call.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        });
        // Same dial behaviour as the customer number, applied to the salesman's number.
        page.findViewById(R.id.sales_mobile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tel = ((TextView) v).getText().toString();
                        if (!TextUtils.isEmpty(tel)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + tel));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                });
        // Same dial behaviour again, for the storekeeper's number.
        page.findViewById(R.id.storekeeper_mobile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tel = ((TextView) v).getText().toString();
                        if (!TextUtils.isEmpty(tel)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + tel));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });

        // Queues loadData 10 ms later on the page's message queue, so the request starts only
        // after initPage has finished wiring views and handlers.
        page.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    /**
     * Opens CancelInstallFragment as a centred dialog and passes it the token, the item id and the
     * refuse endpoint; the dialog, not this fragment, sends the refusal request.
     */
    @Override
    public void titleRightClick() {
        new OpenDialog(getActivity(), CancelInstallFragment.class,
                Gravity.CENTER, new DialogClickLinten() {

            @Override
            public void before(OpenDialog od) {
                try {
                    od.addIntent("token",loginInfo.getString("token"));
                    od.addIntent("itemId", activity.getIntent()
                            .getStringExtra("itemId"));
                    od.addIntent("postUrl", "/mobile/setup/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                od.go();
            }

            @Override
            public void callBack() {

            }
        }).run();

    }

    /**
     * Fetches the order through /mobile/setup/view and writes the result into the views and
     * fields, then calls initData. A status other than 1, or a parse error, leaves the page
     * unfilled with only the loading overlay dismissed.
     */
    protected void loadData() {
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("token",loginInfo.getString("token"));
            map.put("id", activity.getIntent().getStringExtra("itemId"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(
                activity, view);
        new HttpPostClient(getActivity(), "/mobile/setup/view",
                new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String response) {
                        try {
                            popupWindow.dismiss();
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("status") == 1) {
                                JSONObject data = json.getJSONObject("data");
                                if (data != null) {
                                    // These getString calls throw JSONException if a key is
                                    // absent, which ends the handler before any view is filled.
                                    code = data.getInt("status");
                                    logistics_no = data.getString("logistics_no");
                                    log_company = data.getString("log_company");
                                    logistics_company= data.getString("logistics_company");
                                    for (Object[] key : installModel) {
                                        TextView text = (TextView) view
                                                .findViewById((Integer) key[1]);
                                        if (!data.isNull((String) key[0])) {
                                            // When "setup_method_index" is "1", the parent rows of
                                            // the storage address and storekeeper views are
                                            // hidden. The check repeats for each non-null key but
                                            // always has the same effect.
                                            if (data.has("setup_method_index") && data.getString("setup_method_index").equals("1")) {
                                                ((View) view.findViewById(R.id.storage_address).getParent()).setVisibility(View.GONE);
                                                ((View) view.findViewById(R.id.storekeeper).getParent()).setVisibility(View.GONE);
                                            }
                                            if ("price".equals(key[0])) {
                                                // Example: price "100" and special_price "20"
                                                // display as "100  (特殊费用20)".
                                                text.setText(data.getString("price") + "  "+"(特殊费用"+data.getString("special_price")+")");
                                            } else if ("setup_time".equals(key[0])) {
                                                String time = data.getString("setup_time");
                                                if (time != null) {
                                                    // Only the first two dashes and the first space are
                                                    // replaced, so "yyyy-MM-dd HH:mm" becomes
                                                    // "yyyy年MM月dd日    HH:mm" and the time part is kept
                                                    // unchanged.
                                                    String formatTime = time.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日    ");
                                                    text.setText(formatTime);
                                                }
                                            } else {
                                                text.setText(data.getString((String) key[0]));
                                            }
                                        } else {
                                            text.setText("");
                                        }
                                    }
                                    longitude = data.getString("lng");
                                    latitude = data.getString("lat");
                                    //订单评价星级
                                    if (getPageType() == 1 && !data.isNull("star")) {
                                        String star = data.getString("star");
                                        if (star != null) {
                                            // A star value of N colours children 1 through N of
                                            // the rating layout; child 0 is never changed.
                                            int stars = Integer.parseInt(star);
                                            for (int i = 0; i < stars; i++) {
                                                ((ImageView) ((LinearLayout)view.findViewById(R.id.myorder_about)).getChildAt(i + 1)).setBackground(getResources().getDrawable(R.mipmap.red_star));
                                            }

                                        }

                                    }
                                    // The logistics and gift texts are reset to the placeholder
                                    // here, and initData overwrites them once the fields are set.
                                    tv_order_info.setText("物流信息");
                                    tv_order_wuliu.setText("无");
                                    tv_order_zengping.setText("无");
                                    delayRemarkStr = data.getString("delay_remark");
                                    JSONArray doc_sn_Info = data.getJSONArray("doc_sn_Info");
                                    int size = doc_sn_Info.length();
                                    // Viewers and times come from the last entry only, while the
                                    // loop below walks every entry to collect descriptions; with
                                    // an empty array these fields keep their earlier values.
                                    if (size != 0) {
                                        create_viewer = doc_sn_Info.getJSONObject(size - 1).getString("create_viewer");
                                        audit_viewer = doc_sn_Info.getJSONObject(size - 1).getString("audit_viewer");
                                        allot_viewer = doc_sn_Info.getJSONObject(size - 1).getString("allot_viewer");
                                        return_viewer = doc_sn_Info.getJSONObject(size - 1).getString("return_viewer");

                                        create_time = doc_sn_Info.getJSONObject(size - 1).getString("create_time");
                                        audit_time = doc_sn_Info.getJSONObject(size - 1).getString("audit_time");
                                        send_time = doc_sn_Info.getJSONObject(size - 1).getString("send_time");
                                        return_time = doc_sn_Info.getJSONObject(size - 1).getString("return_time");
                                        arrive_time = doc_sn_Info.getJSONObject(size - 1).getString("arrive_time");
                                        for (int i = 0; i < size; i++) {
                                            if (doc_sn_Info.getJSONObject(i).getString("description")!=null&& doc_sn_Info.getJSONObject(i).getString("description")!=null){
                                                // Each description is put in front of the text built
                                                // so far and followed by a comma, which gives the
                                                // reverse order and the trailing comma that initData
                                                // strips.
                                                description = doc_sn_Info.getJSONObject(i).getString("description")+","+description;
                                            }
                                        }

                                    }
                                    // initData runs only after every field above is set, because
                                    // it reads logistics_no, arrive_time, description and
                                    // delayRemarkStr.
                                    initData();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(map);

    }

    /**
     * Handles request code 10001: when a child screen returns result 101, the same result is set
     * on the host activity and it finishes, passing the outcome one level further up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            // A null Intent, for example when the child finished without setting a result, is
            // ignored and the page stays open.
            if (data != null) {
                if (data.getIntExtra("result", 0) == 101) {
                    Intent intent = new Intent();
                    intent.putExtra("result", 101);
                    activity.setResult(10001, intent);
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void activityCall() {

    }
}
