package rtsf.root.com.rtmaster.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;

import k.d.s.baidu.com.baidusdk.BaiduSDKLocation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.fragment.InformationFragment;
import rtsf.root.com.rtmaster.fragment.MyProfileFragment;
import rtsf.root.com.rtmaster.fragment.MyRemainFragment;
import rtsf.root.com.rtmaster.fragment.SettingFragment;
import rtsf.root.com.rtmaster.fragment.SystemFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallInfoFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderInfoListFragment;
import rtsf.root.com.rtmaster.fragment.services.InsuranceExplainFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.roundview.RoundImageView;
import rtsf.root.com.rtmaster.util.DBUtil;
import rtsf.root.com.rtmaster.util.GlobalTool;
import rtsf.root.com.rtmaster.util.HttpGetClient;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;
import rtsf.root.com.rtmaster.util.JsInteface;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.RedInfoImagView;


public class HomeActivity extends BaseActivity implements View.OnClickListener {
    public static JSONObject loginInfo;

    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    private static boolean isExit = false;
    private double lat, lng;
    private HttpPostClient locationPostClient;
    private int locationTimes = 0, baiDuLocationTotal = 0;

    public static String city;
    public Context context;
    private SlidingMenu leftMenu;
    private Fragment fragment;
    private TextView button1, button2, button3;
    private int tag = R.id.btn_install_info;
    public LocationClient mLocationClient = null;
    private DBUtil dbUtil;

    private RedInfoImagView redInfoImagView;

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtil = new DBUtil(this, 1);
        EventBus.getDefault().register(this);
        try {
            JSONArray jsonArray = dbUtil.findAll("LOGIN_INFO");
            if (jsonArray != null && jsonArray.length() > 0) {
                loginInfo = jsonArray.getJSONObject(0);
                setLoginInfo(loginInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_home);
        initNetwork();
        initLeftMenu();
        initMessage();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            getLocation();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }


    private void initNetwork() {
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", loginInfo.getString("token"));
            new HttpGetClient(ListViewPage.MessageUrl +"/api/index", new AsyncTaskResult() {
                @Override
                public void httpServiceResult(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                String data = new JSONObject(result).getJSONObject("data")
                                        .toString();
                                JSONObject jsonObject = new JSONObject(data);
                                new MenuClick(HomeActivity.this, InsuranceExplainFragment.class, new MenuClickListener() {
                                    @Override
                                    public void before(MenuClick menuClick) {
                                        menuClick.go();
                                    }

                                    @Override
                                    public void callBack() {

                                    }
                                });

                                View view = findViewById(R.id.home_message);
                                view.setOnClickListener(new MenuClick(HomeActivity.this, SystemFragment.class, new MenuClickListener() {
                                    @Override
                                    public void before(MenuClick menuClick) {
                                        menuClick.go();
                                    }

                                    @Override
                                    public void callBack() {
                                    }
                                }));
                                if (jsonObject.getInt("msg_number") != 0) {
                                    redInfoImagView = new RedInfoImagView(HomeActivity.this)
                                            .setBadgeLayoutParams(10, 10)
                                            .setTextSize(10)
                                            .setBadgeGravity(Gravity.TOP | Gravity.RIGHT)
                                            .setBackgroundShape(4)
                                            .setBadgeText(jsonObject.getInt("msg_number"), 100, "10")
                                            .setTextColor(getResources().getColor(R.color.white))
                                            .setBindView(view);
                                } else {
                                    if (redInfoImagView != null) {
                                        redInfoImagView.removebindView();
                                        redInfoImagView = null;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).execute(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        context = HomeActivity.this;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initNetwork();
    }

    protected void initLeftMenu() {
        leftMenu = new SlidingMenu(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                leftMenu.setMode(SlidingMenu.LEFT);
                leftMenu.setShadowWidthRes(R.dimen.shadow_width);
                leftMenu.setShadowDrawable(R.drawable.left_menu_shadow);
                leftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                leftMenu.setFadeEnabled(true);
                leftMenu.setFadeDegree(0.35f);
                leftMenu.setBehindOffset(getWindowManager().getDefaultDisplay()
                        .getWidth() / 3);
                leftMenu.setFadeDegree(0.35f);
                leftMenu.attachToActivity(HomeActivity.this,
                        SlidingMenu.SLIDING_CONTENT);
                leftMenu.setMenu(R.layout.home_right_menu);


                leftMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                    @Override
                    public void onOpen() {
                        ((TextView) leftMenu.findViewById(R.id.version_code)).setText("版本:" + HomeActivity.getLocalVersionName(HomeActivity.this));
                    }
                });
                initPhoto();
                initRectangle();
                initSelfMenu();
            }
        }, 100);

    }

    protected void getLocation() {
        mLocationClient = BaiduSDKLocation.createClient(getApplicationContext(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                city = bdLocation.getAddrStr();
                lat = bdLocation.getLatitude();
                lng = bdLocation.getLongitude();

                if (bdLocation.getLocType() != BDLocation.TypeGpsLocation && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation)
                    return;
                HashMap<String, String> params = new HashMap<String, String>();
                try {
                    params.put("token", loginInfo.getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (locationTimes == 0) {
                    BDLocation WGS84 = GlobalTool.BAIDU_to_WGS84(bdLocation);
                    params.put("lng", WGS84.getLongitude() + "");
                    params.put("lat", WGS84.getLatitude() + "");
                    locationTimes++;
                    new HttpPostClient(HomeActivity.this, "/mobile/index/getLocation", new AsyncTaskResult() {
                        @Override
                        public void httpServiceResult(String result) {
                            try {
                                JSONObject json = new JSONObject(result);

                                int status=json.getInt("status");
                                if(status==1){
                                    String province = json.getJSONObject("data").getString("province");
                                    Log.i(TAG, "httpServiceResult1223d: "+province);
                                    ((TextView) leftMenu.findViewById(R.id.province)).setText(province);
                                }else if(status==2){

                                    mLocationClient.stop();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).execute(params);
                } else {

                    JsInteface.putLocation(lat, lng);
                    if (baiDuLocationTotal == 0) {
                        params.put("lng", lng + "");
                        params.put("lat", lat + "");
                        locationPostClient = new HttpPostClient(HomeActivity.this, "/mobile/mechanic/postLocation", new AsyncTaskResult() {
                            @Override
                            public void httpServiceResult(String result) {

                            }
                        });
                        locationPostClient.execute(params);
                        baiDuLocationTotal++;
                    } else {
                        if (baiDuLocationTotal == 59) {
                            baiDuLocationTotal = 0;
                        } else {
                            baiDuLocationTotal++;
                        }
                    }
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
        setLocation();
    }

    protected void setLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setCoorType("bd09ll");

        option.setScanSpan(1000);

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    protected void initRectangle() {
        findViewById(R.id.home_rectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) leftMenu.findViewById(R.id.version_code)).setText("当前版本:" + HomeActivity.getLocalVersionName(HomeActivity.this));
                leftMenu.toggle();
            }
        });

    }

    protected void initMessage() {
        fragment = getFragmentManager().findFragmentById(R.id.fragment2);

        button1 = (TextView) findViewById(R.id.btn_install_info);
        button2 = (TextView) findViewById(R.id.btn_update_info);
        button3 = (TextView) findViewById(R.id.btn_back_info);
        button1.setBackgroundResource(R.drawable.all_text_is);
        button1.setTextColor(getResources().getColor(R.color.white));
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

    }

    protected void initSelfMenu() {
        leftMenu.findViewById(R.id.home_self_photo_click).setOnClickListener(new MenuClick(this, MyProfileFragment.class));
        leftMenu.findViewById(R.id.home_my_remain).setOnClickListener(new MenuClick(this, MyRemainFragment.class));
        leftMenu.findViewById(R.id.home_setting).setOnClickListener(new MenuClick(this, SettingFragment.class));
        MenuClick menuClick = new MenuClick(this, MyOrderFragment.class);
        menuClick.setButtonTitle("更多");
        leftMenu.findViewById(R.id.home_order).setOnClickListener(menuClick);
        leftMenu.findViewById(R.id.home_my_order).setOnClickListener(new MenuClick(this, MyOrderInfoListFragment.class));
        leftMenu.findViewById(R.id.home_information).setOnClickListener(new MenuClick(this, InformationFragment.class));
    }

    protected void initPhoto() {
        String avatar_url = null;
        String username = "   ";
        RoundImageView selfInfo = (RoundImageView) leftMenu.findViewById(R.id.home_self_photo);
        String workNumber = "   ";
        try {
            if (loginInfo != null) {
                avatar_url = loginInfo.getString("avatar_url");
                username = loginInfo.getString("username");
                if (!loginInfo.isNull("work_number")) {
                    workNumber = loginInfo.getString("work_number");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!(avatar_url == null || "".equals(avatar_url))) {
            new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bitmap) {
                    selfInfo.setImageBitmap(bitmap);
                }
            }).execute(avatar_url);
        }

        ((TextView) leftMenu.findViewById(R.id.home_self_name)).setText(username);
        ((TextView) leftMenu.findViewById(R.id.home_self_worknumber)).setText("编号" + workNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment2);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        EventBus.getDefault().unregister(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        Log.d("事件分发", JSON.toJSONString(notifyEvent));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                getLocation();
                break;
            case 2101:
                Log.i(TAG, "onRequestPermissionsResult:1111 21011");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_install_info:
                if (tag == v.getId()) {
                    return;
                }
                ((InstallInfoFragment) fragment).getHomeButtonListen().setButtonCode(button1);
                button2.setBackgroundResource(R.drawable.all_text_un);
                button3.setBackgroundResource(R.drawable.all_text_un);
                button1.setBackgroundResource(R.drawable.all_text_is);
                button1.setTextColor(getResources().getColor(R.color.white));
                button2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                button3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                tag = v.getId();
                break;
            case R.id.btn_update_info:
                if (tag == v.getId()) {
                    return;
                }
                ((InstallInfoFragment) fragment).getHomeButtonListen().setButtonCode(button2);
                button1.setBackgroundResource(R.drawable.all_text_un);
                button3.setBackgroundResource(R.drawable.all_text_un);
                button2.setBackgroundResource(R.drawable.all_text_is);
                button2.setTextColor(getResources().getColor(R.color.white));
                button1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                button3.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                tag = v.getId();
                break;
            case R.id.btn_back_info:
                if (tag == v.getId()) {
                    return;
                }
                ((InstallInfoFragment) fragment).getHomeButtonListen().setButtonCode(button3);
                button1.setBackgroundResource(R.drawable.all_text_un);
                button2.setBackgroundResource(R.drawable.all_text_un);
                button3.setBackgroundResource(R.drawable.all_text_is);
                button3.setTextColor(getResources().getColor(R.color.white));
                button2.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                button1.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                tag = v.getId();
                break;
        }

    }


}
