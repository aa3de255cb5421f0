/*
 * Shows one return-goods order, picked by the hosting activity's "itemId" extra, and lets the user
 * accept it, refuse it, open its address on a map screen or dial its phone numbers. initPage binds
 * the views and listeners, then queues loadData. loadData posts to /mobile/returnGoods/view and
 * copies the response into TextViews through the installModel table. It also stores the order
 * status in code and the coordinates used by the map click. The accept button checks code before
 * posting /mobile/returnGoods/acceptOrder. On success, or when a child screen returns result 101,
 * the activity finishes with result 101.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.BaiDuFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * 未接单详情
 */
public class BackDetailFragment extends BaseFragment {
    /**
     * Session JSON whose "token" goes with every request; taken from the activity, falling back to
     * the static copy on HomeActivity.
     */
    private JSONObject loginInfo = null;
    /**
     * Rows of {JSON key, TextView id}; loadData walks every row, so showing a new field means
     * adding a row here and a TextView with that id in the layout.
     */
    private Object[][] installModel = null;
    /**
     * Filled from "lat" and "lng" by loadData and read only when the map click fires, so a tap
     * before the response arrives passes null.
     */
    private String latitude;
    private String longitude;
    private View view;
    /**
     * Order status from the view response's data.status; the accept handler reads 0, 2 and 3 as
     * cancelled, accepted and completed. As an int field it starts at 0 until loadData stores a
     * value.
     */
    int code;
    String create_time, create_viewer, send_time, description,allot_viewer,audit_time,audit_viewer,return_time,return_viewer;
    LinearLayout  ly_zengping,ly_order_zengping,ly_hf_time,ly_fp_time,ly_sh_time,ly_order_time,ly_hf_per,ly_fp_per,ly_sh_per,ly_order_per,ly_other_info;
    TextView tv_zp,tv_order_zengping,tv_order_info,tv_hf_time,tv_fp_time,tv_sh_time,tv_order_time,tv_hf_per,tv_fp_per,tv_sh_per,tv_order_per;

    /**
     * Each id in the table below must be a TextView in this layout, because loadData casts every
     * lookup to TextView.
     */
    public BackDetailFragment() {
        super(R.layout.back_detail);
        // JSON字段名与对应控件ID
        installModel = new Object[][]{ {"model",R.id.model},
                {"color",R.id.color},
                {"description",R.id.description},
                {"sign",R.id.sign}, {"code",R.id.code}, {"name",R.id.name},{"mobile",R.id.mobile},
                {"address",R.id.address},  {"return_time",R.id.return_time},{"price",R.id.price},
                {"return_reason",R.id.return_reason}, {"return_method",R.id.return_method}, {"return_address",R.id.return_address}, {"return_name",R.id.return_name},
                {"return_mobile",R.id.return_mobile},{"return_count",R.id.return_count},{"remark",R.id.remark},{"salesman",R.id.sales_name},
                {"salesman_mobile",R.id.sales_mobile}};
    }
    private void initData() {
        if (description!=null&&!description.equals("null")&&description.length()!=0){
            ly_zengping.setVisibility(View.VISIBLE);
            tv_zp.setVisibility(View.VISIBLE);
            tv_order_zengping.setText(description);
        }else{
            tv_zp.setVisibility(View.VISIBLE);
            ly_zengping.setVisibility(View.VISIBLE);
            tv_order_zengping.setText("");
        }



    }
    /**
     * Caches the views used later; relies on the view field, which initPage sets before calling
     * this.
     */
    private void initView() {
        tv_order_info=(TextView)view.findViewById(R.id.tv_order_info);
        //增赠
        ly_zengping=(LinearLayout)view.findViewById(R.id.ly_zengping);
        ly_order_zengping=(LinearLayout)view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping=(TextView)view.findViewById(R.id.tv_order_zengping);
        tv_zp=(TextView)view.findViewById(R.id.tv_zp);

        ly_other_info=(LinearLayout)view.findViewById(R.id.ly_other_info);
        //回访时间
        ly_hf_time=(LinearLayout)view.findViewById(R.id.ly_hf_time);
        tv_hf_time=(TextView)view.findViewById(R.id.tv_hf_time);

        //回访客服
        ly_hf_per=(LinearLayout)view.findViewById(R.id.ly_hf_per);
        tv_hf_per=(TextView)view.findViewById(R.id.tv_hf_per);

        //分配时间
        ly_fp_time=(LinearLayout)view.findViewById(R.id.ly_fp_time);
        tv_fp_time=(TextView)view.findViewById(R.id.tv_fp_time);

        ly_fp_per=(LinearLayout)view.findViewById(R.id.ly_fp_per);
        tv_fp_per=(TextView)view.findViewById(R.id.tv_fp_per);

        //审核人
        ly_sh_time=(LinearLayout)view.findViewById(R.id.ly_sh_time);
        tv_sh_time=(TextView)view.findViewById(R.id.tv_sh_time);

        ly_sh_per=(LinearLayout)view.findViewById(R.id.ly_sh_per);
        tv_sh_per=(TextView)view.findViewById(R.id.tv_sh_per);
        //创建时间
        ly_order_time=(LinearLayout)view.findViewById(R.id.ly_order_time);
        tv_order_time=(TextView)view.findViewById(R.id.tv_order_time);
        //录入人
        ly_order_per=(LinearLayout)view.findViewById(R.id.ly_order_per);
        tv_order_per=(TextView)view.findViewById(R.id.tv_order_per);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view = view;
        loginInfo = activity.getLoginInfo();
        if (loginInfo == null) {
            loginInfo = HomeActivity.loginInfo;
        }
        initView();
        // Page type 1 shows the rating row and status and hides the accept button, so the stars
        // filled by loadData are only visible in this mode.
        if (getPageType() == 1) {
            view.findViewById(R.id.back_order_comment).setVisibility(View.VISIBLE);
            view.findViewById(R.id.myorder_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.install_save).setVisibility(View.GONE);
        }
        // One MenuClick serves both the map icon and the address text. before() runs at click
        // time, so it reads the current coordinates and address text, then go() opens
        // BaiDuFragment.
        MenuClick click = new MenuClick(this.activity, BaiDuFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {// intent传值给下一页
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude",latitude);
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }
            @Override
            public void callBack() {}
        });
        view.findViewById(R.id.iv_ditu).setOnClickListener(click);
        view.findViewById(R.id.address).setOnClickListener(click);//地址点击事件
        //接单按钮
        view.findViewById(R.id.install_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Status 0, 2 and 3 only show a toast; any other value sends the accept request.
              if (code==0){
                  Toast.makeText(getActivity(),"订单已经取消",Toast.LENGTH_SHORT).show();

              }else if(code==2){
                  Toast.makeText(getActivity(),"订单已经接单",Toast.LENGTH_SHORT).show();
              }else if(code==3){
                  Toast.makeText(getActivity(),"订单已经完成",Toast.LENGTH_SHORT).show();

              }else{
                  // If loginInfo has no "token", the exception skips both puts, since the id is
                  // put second, and the request is still sent with an empty map.
                  HashMap<String, String> map = new HashMap<String, String>();

                  try {
                      //map里存储参数
                      map.put("token", loginInfo.getString("token"));
                      map.put("id", activity.getIntent().getStringExtra("itemId"));
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  // Loading overlay over this fragment's root; the callback dismisses it before
                  // parsing, so it closes even when the result is not valid JSON.
                  final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, BackDetailFragment.this.view);
                  //执行请求
                  new HttpPostClient(getActivity(), "/mobile/returnGoods/acceptOrder", new AsyncTaskResult() {
                      @Override
                      public void httpServiceResult(String result) {
                          try {
                              popupWindow.dismiss();
                              //获取返回JSON
                              JSONObject json = new JSONObject(result);
                              // Status 1 means success; any other value shows the server's msg and
                              // keeps the screen open so the user can retry.
                              if (json.getInt("status") == 1) {
                                  Intent intent=new Intent();
                                  intent.putExtra("result",101);
                                  // Result 101 with code 10001 tells the list screen to refresh
                                  // both tabs; the screen closes once it is set.
                                  activity.setResult(10001,intent);
                                  activity.finish();
                              } else {

                                  Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_LONG).show();
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }
                  }).execute(map);
              }

            }
        });

        //电话事件
        //客户电话
        view.findViewById(R.id.mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView)v).getText().toString();
                // Empty text, which loadData sets for missing fields, skips dialing. ACTION_DIAL
                // only opens the dialer with the number filled in and places no call.
                if(phone != null && !"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        //卖家联系电话
        view.findViewById(R.id.sales_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView)v).getText().toString();
                // Same dial handling for the seller's number.
                if(phone != null && !"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.return_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView)v).getText().toString();
                // Same dial handling for the return contact's number.
                if(phone != null && !"".equals(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // Queues the first load on the UI thread at least 10 ms later, after initPage has returned
        // and every listener is set.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);

    }

    @Override
    public void titleRightClick() {
        // Opens CancelInstallFragment as a centered dialog and passes the token, item id and
        // refuse-order path as extras. If the token lookup throws, itemId and postUrl are skipped
        // too, but go() still opens the dialog.
        new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {

            @Override
            public void callBack() {

            }

            @Override
            public void before(OpenDialog dialog) {
                try {
                    dialog.addIntent("token", loginInfo.getString("token"));
                    dialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    dialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.go();

            }
        }).run();
    }

    @SuppressWarnings("unchecked")
    protected void loadData() {
        //创建map对象
        HashMap<String, String> map = new HashMap<String, String>();

        try {
            //map里存储参数
            map.put("token", loginInfo.getString("token"));
            // A missing extra yields null, which is put into the map as the id.
            String id = activity.getIntent().getStringExtra("itemId");
            Log.i("uyafdhjflf", "loadData: "+id);
            map.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        //执行请求
        new HttpPostClient(getActivity(), "/mobile/returnGoods/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    //获取返回JSON
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("status") == 1) {
                        JSONObject data = json.getJSONObject("data");
                        // Read before the loop; if data has no "status", getInt throws into the
                        // catch and no field on the screen is filled.
                        code = data.getInt("status");
                        if (data != null) {
                            for (int i = 0; i < installModel.length; i++) {
                                Object[] obj = installModel[i];
                                TextView textView = (TextView) view.findViewById((Integer) obj[1]);
                                // isNull is true both for a missing key and for JSON null; either
                                // way the text is cleared so no stale value remains.
                                if (!data.isNull((String) obj[0])) {
                                    if ("price".equals(obj[0])) {
                                        // Example: price "50" and special_price "10" show as "50
                                        // (特殊费用10)". special_price is read with getString, which
                                        // throws if the key is absent and ends the whole update in
                                        // the catch.
                                        textView.setText(data.getString("price") + "  (特殊费用" + data.getString("special_price") + ")");
                                    }else if ( "return_time".equals(obj[0])){
                                        String time = data.getString("return_time");
                                        if(time != null){
                                            // Each replaceFirst swaps only the first match: "a-b-c
                                            // d" becomes "a年b-c d", then "a年b月c d", then "a年b月c日
                                            // d".
                                            textView.setText(time.replaceFirst("-","年").replaceFirst("-","月").replaceFirst(" ","日    "));
                                        }
                                    }
                                    else {
                                        textView.setText(data.getString((String) obj[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                            // getString throws when lng or lat is absent, which skips the stars
                            // and the hiding of the info sections below.
                            longitude=data.getString("lng");
                            latitude=data.getString("lat");
                            //初始化已完成星级
                            if (getPageType() == 1 && !data.isNull("star")) {
                                String number = data.getString("star");
                                if (number != null) {
                                    int n = Integer.parseInt(number);
                                    // Child 0 of the rating row is skipped and children 1 to n get
                                    // the red star; for star "3", children 1, 2 and 3 turn red.
                                    for (int i = 0; i < n; i++) {
                                        LinearLayout order_comment = (LinearLayout) view.findViewById(R.id.back_order_comment);
                                        order_comment.getChildAt(i + 1).setBackground(getResources().getDrawable(R.mipmap.red_star));
                                    }
                                }
                            }
                            // Hides the info header and the extra-info block once the main fields
                            // are filled.
                            tv_order_info.setVisibility(View.GONE);
                            ly_other_info.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(map);
    }

    //onActivityResult方法  获取下个页面关闭后回传值后的处理方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes result 101 from a child screen up to the list screen and closes this one, so an
        // action finished deeper still refreshes the lists.
        if (requestCode == 10001) {
            if (data != null) {
                int a = data.getIntExtra("result", 0);
                if (a == 101) {
                    Intent intent = new Intent();
                    intent.putExtra("result", 101);
                    activity.setResult(10001, intent);
                    activity.finish();
                }
            }
        }
    }
}
