/*
 * Shows one work order for the technician's check and lets them finish it. initPage binds the
 * views, wires the buttons and posts loadData, which reads "/mobile/workSheet/view" into data and
 * fills the labels through the installModel table before initData handles the remarks and media.
 * Each of the five photo slots is uploaded by submitPhoto, which keeps the id the server returns.
 * The save button checks those ids, the fault text, the product code and data in that order, then
 * either submits at once or opens a payment chooser. Each payment route calls submitFinish with
 * its own pay_method number, and the next screen opens only after "/mobile/workSheet/finishOrder"
 * answers with status 1.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.FaultExplainActivity;
import rtsf.root.com.rtmaster.fragment.BaiDuFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.updateapp.activity.LookImageActivity;
import rtsf.root.com.rtmaster.updateapp.activity.PlayVideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.FaultBeans;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.util.StringUtil;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/**
 * 师傅核对
 */

public class UpdateDetailCheckFragment extends UpdatePhotoFragment implements View.OnClickListener {
    /**
     * Tag for every Log call in this class.
     */
    public final String TAG = UpdateDetailCheckFragment.class.getSimpleName();
    /**
     * Static, so all instances share it; initPage overwrites it with the activity's login JSON.
     * The token read from it is sent by loadData, submitPhoto, submitFinish and the payment
     * routes.
     */
    public static JSONObject loginInfo;
    TextView install_txt, logistics_txt, beizhu, armature_remark, delay_remark, track_no, arrive_time, tv_order_info,
            tv_hf_time, tv_hf_per, tv_fp_time, tv_fp_per, tv_sh_time, tv_sh_per, tv_order_time, tv_order_per;
    LinearLayout logistics_explain, faults_explain, install_explain, ly_order_wuliu, abstract_img, abstract_video,
            ly_hf_time, ly_hf_per, ly_fp_time, ly_fp_per, ly_sh_time, ly_sh_per, ly_order_time, ly_order_per,
            ly_other_info;
    RelativeLayout rl_img, rl_video;
    ImageView iv_video, iv_img, iv_start_video, iv_start_img;
    String delayremark, armatureremark, trackNo, arriveTime, log_company, track_company, department;
    EditText fault_txt;
    private TextView checkContent;
    TextView mechanic_code;
    TextView tv_price;
    /**
     * Static flag set to false each time one of the five photo dialogs is opened from this screen.
     */
    public static boolean isShow = false;

    /**
     * This field and the other picture fields below, except situation_picture, stay null until
     * submitPhoto receives status 1 for that slot; they then hold the "id" from the upload reply.
     * The save button requires all but material_picture.
     */
    private String machine_picture;
    private String before_picture;
    private String after_picture;
    private String code_picture;
    /**
     * Unlike the upload ids around it, this and situation_video come from the order JSON; each
     * holds a media address, an empty string or the text "null".
     */
    private String situation_picture;
    private String material_picture;
    private String situation_video;
    /**
     * Sum of price and special_price as a decimal string, "0.00" until loadData succeeds; only the
     * xianjinzhifu and yinghang routes pass it on.
     */
    private String orderValue = "0.00";
    /**
     * View id of the radio button last checked in the payment dialog, with 0 meaning none yet; it
     * is used to put back the unchecked icon on that button.
     */
    private int radioCheckId = 0;
    /**
     * This and latitude hold the order's "lng" and "lat" strings, copied by loadData and handed to
     * BaiDuFragment by the map listener.
     */
    private String longitude;
    private String latitude;
    /**
     * Copied from the order JSON and only written to the log by the save button.
     */
    private String guarantee_situation;

    /**
     * Rows of {JSON key, TextView id}. loadData walks every row and copies the key's value into
     * that view, so adding a row here is enough to show one more plain field.
     */
    private Object[][] installModel = null;
    private View view;
    /**
     * Order JSON from loadData; null until a status-1 reply arrives, and the save button refuses
     * to go on while it is null.
     */
    JSONObject data;
    List<FaultBeans.DataBean.CateBean> iDataBeans = new ArrayList<>();
    /**
     * Fault tags picked through onClick, keyed by the view's tag with the tag's text as value;
     * onClick caps it at three entries and the add button empties it.
     */
    private HashMap<String, String> content = new HashMap<>();
    private Uri imagePath = null;
    /**
     * bitmap1 and bitmap2 are written on a worker thread by getNetVideoBitmap and read by the
     * handler when message 10001 or 10002 arrives.
     */
    private Bitmap bitmap1 = null;
    private Bitmap bitmap2 = null;

    /**
     * Hands the layout to the superclass, then builds the key-to-view table. The JSON key
     * "abstract" maps to the id abstract_, and the "price" and "repair_time" rows get special
     * formatting in loadData.
     */
    public UpdateDetailCheckFragment() {
        super(R.layout.update_detail_check);
        installModel = new Object[][]{
                {"model", R.id.model},
                {"color", R.id.color},
                {"description", R.id.description},
                {"sign", R.id.sign},
                {"code", R.id.code},
                {"name", R.id.name},
                {"mobile", R.id.mobile},
                {"address", R.id.address},
                {"repair_time", R.id.repair_time},
                {"repair_count", R.id.repair_count},
                {"price", R.id.price},
                {"guarantee_situation", R.id.guarantee_situation},
                {"abstract", R.id.abstract_},
                {"repair_explain", R.id.repair_explain},
                {"armature_situation", R.id.armature_situation},
                {"salesman", R.id.sales_name}, //销售员
                {"salesman_mobile", R.id.sales_mobile} //销售员电话
        };
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // Must run first: the save, map and submit listeners below read loginInfo for the token.
        loginInfo = activity.getLoginInfo();
        // Stored so that initView, loadData, submitFinish and the popups can find views and anchor
        // dialogs to it.
        this.view = view;
        initView();
        // Opens BaiDuFragment with the order's coordinates and the address label's current text.
        // Before loadData finishes, the coordinates are still null.
        MenuClickListener listener = new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude", longitude);
                menuClick.addIntent("latitude", latitude);
                menuClick.addIntent("address", ((TextView) view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }

            @Override
            public void callBack() {

            }
        };
        MenuClick click = new MenuClick(activity, BaiDuFragment.class, listener);
        view.findViewById(R.id.iv_ditu).setOnClickListener(click);
        view.findViewById(R.id.address).setOnClickListener(click);
        // Checks run in a fixed order and stop at the first gap, each with its own toast: before,
        // after, machine and code pictures, then the fault text, the product code and the loaded
        // order. Only when all pass does it branch on the price.
        view.findViewById(R.id.install_save).setOnClickListener(            // 支付方式
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // 跳转到支付方式
                        if (before_picture == null) {
                            Toast.makeText(getActivity(), "请上传换配件前照片", Toast.LENGTH_LONG).show();
                        } else if (after_picture == null) {
                            Toast.makeText(getActivity(), "请上传更换配件后照片", Toast.LENGTH_LONG).show();
                        } else if (machine_picture == null) {
                            Toast.makeText(getActivity(), "请上传正面+合拍照片", Toast.LENGTH_LONG).show();
                        } else if (code_picture == null) {
                            Toast.makeText(getActivity(), "请上传保修卡照片", Toast.LENGTH_LONG).show();
                        } else {
                            // Here view is initPage's parameter, not the clicked view1, so the
                            // lookup finds the product code label.
                            String mechanic_code = ((TextView) view.findViewById(R.id.mechanic_code)).getText().toString();
                            if ("".equals(((TextView) view.findViewById(R.id.checkContent)).getText().toString())) {
                                Toast.makeText(getActivity(), "请填故障情况", Toast.LENGTH_LONG).show();
                            } else if ("".equals(mechanic_code)) {
                                Toast.makeText(getActivity(), "请填写产品编码", Toast.LENGTH_LONG).show();
                            } else if (data == null) {
                                // The order did not load, so there is no price to pay by.
                                Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_LONG).show();
                            } else {
                                Log.d(TAG, "onClick: " + guarantee_situation);

                                try {
                                    Log.i(TAG, "onClick: " + data.getString("price"));
                                    // The raw price string must equal "0.00" exactly;
                                    // special_price is not part of this test. Such an order skips
                                    // the payment dialog and goes to FocusFragment with pay_method
                                    // 0.
                                    if ("0.00".equals(data.getString("price"))) {
                                        Log.i(TAG, "onClick: come in");
                                        new MenuClick(activity, FocusFragment.class, new MenuClickListener() {
                                            @Override
                                            public void before(MenuClick menuClick) {
                                                try {
                                                    menuClick.addIntent("token", loginInfo.getString("token"));
                                                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // submitFinish posts the order and calls go only
                                                // after a status-1 reply, so FocusFragment opens
                                                // only once the server has accepted the finish.
                                                submitFinish(0, menuClick);
                                            }

                                            @Override
                                            public void callBack() {
                                                activity.finish();
                                            }
                                        }).run();

                                    } else {
                                        final RadioGroup radioGroup;
                                        // Opens the R.layout.pay popup centred over the screen;
                                        // its radio group picks one of the payment routes below.
                                        final BackgroundDarkPopupWindow mPopupWindow = DialogUtil.openDialogByContent(activity, view, R.layout.pay, Gravity.CENTER);
                                        final View contentView = mPopupWindow.getContentView();
                                        radioGroup = contentView.findViewById(R.id.radioGroup);
                                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                // Swaps the left icon: the previously checked button
                                                // gets radio_false back and the new one gets
                                                // radio_true. On the first pick radioCheckId is 0,
                                                // so only the new button changes.
                                                if (radioCheckId != 0) {
                                                    RadioButton radioButton = group.findViewById(radioCheckId);
                                                    Drawable drawable = getResources().getDrawable(R.mipmap.radio_false);
                                                    radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                                                }
                                                RadioButton radioButton1 = group.findViewById(checkedId);
                                                Drawable drawable1 = getResources().getDrawable(
                                                        R.mipmap.radio_true);
                                                radioButton1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable1, null, null, null);
                                                radioCheckId = checkedId;
                                            }
                                        });
                                        contentView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The popup closes before the dispatch, so with no
                                                // button checked the toast appears and the user must
                                                // press save again to reopen it.
                                                mPopupWindow.dismiss();
                                                // Each case leads to one route: yinghang and
                                                // xianjinzhifu submit with pay_method 3,
                                                // zhifubaozhifu with 1 and weixinzhifu with 2.
                                                switch (radioGroup.getCheckedRadioButtonId()) {
                                                    case R.id.yinghang:
                                                        yinghang();
                                                        break;
                                                    case R.id.weixin:
                                                        weixinzhifu();
                                                        break;
                                                    case R.id.zhifubao:
                                                        zhifubaozhifu();
                                                        break;
                                                    case R.id.xianjin:
                                                        xianjinzhifu();
                                                        break;
                                                    default:
                                                        Toast.makeText(activity, "请选择支付类型", Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    }
                }
        );

        // Starts a new fault description: it clears the old text and picked tags, hides two
        // sections and opens FaultExplainActivity. The text returns in onActivityResult under
        // result code 222.
        View add = view.findViewById(R.id.update_add);
        checkContent = view.findViewById(R.id.checkContent);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContent.setText("");
                HashMap<String, Object> map = new HashMap<>();
                try {
                    map.put("token", activity.getLoginInfo().getString("token"));
                    map.put("type", 1);
                    content.clear();
                    logistics_explain.setVisibility(View.GONE);
                    install_explain.setVisibility(View.GONE);
                    Intent intent = new Intent(new Intent(getActivity(), FaultExplainActivity.class));
                    intent.putExtra("token", activity.getLoginInfo().getString("token"));
                    intent.putExtra("type", 1);
                    // Request code 1001 is not checked on return; onActivityResult dispatches on
                    // the result code instead.
                    startActivityForResult(intent, 1001);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The five photo slots. Each dialog's callBack records the tapped slot in clickView, and
        // submitPhoto matches its type against these same five ids to decide which picture field
        // gets the upload id.
        final ImageView first = view.findViewById(R.id.photo_first);
        final ImageView second = view.findViewById(R.id.photo_second);
        final ImageView third = view.findViewById(R.id.third);
        final ImageView fourth = view.findViewById(R.id.fourth);
        ImageView five = view.findViewById(R.id.five);
        first.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = first;
            }
        }));
        second.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = second;
            }
        }));
        third.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = third;
            }
        }));
        fourth.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = fourth;
            }
        }));
        five.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                isShow = false;
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = five;
            }
        }));
        // Restores up to two cached bitmaps into the first two slots, in list order, then clears
        // the cache so they are not applied again. Only the images come back, not the upload ids.
        if (activity.getCache() != null) {
            List<Object> imageViews = activity.getCache();
            if (imageViews.size() > 0) {
                first.setImageBitmap((Bitmap) imageViews.get(0));
            }
            if (imageViews.size() > 1) {
                second.setImageBitmap((Bitmap) imageViews.get(1));
            }
            activity.clearCache();
        }
        //拨打联系人电话
        view.findViewById(R.id.sales_mobile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView sales_mobile = (TextView) view;
                        String sales_mobile1 = sales_mobile.getText().toString();
                        if (!"".equals(sales_mobile1)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sales_mobile1));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
        );
        // Same as the salesman's number, but for the customer's number.
        view.findViewById(R.id.mobile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView employee_mobile = (TextView) view;
                        String employee_mobile1 = employee_mobile.getText().toString();
                        if (!"".equals(employee_mobile1)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + employee_mobile1));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
        );
        // Posted 10 ms later rather than called directly, so loadData runs after initPage has
        // returned and all views and listeners are in place.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);

//        扫产品条形码
        MenuClickListener menuClickListener = new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
//                判断权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    menuClick.addIntent("code", ((TextView) view.findViewById(R.id.mechanic_code)).getText().toString());

                    menuClick.go();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                }

            }

            @Override
            public void callBack() {

            }
        };
        MenuClick click1 = new MenuClick(activity, BarCodeFragment.class, menuClickListener);
        view.findViewById(R.id.mechanic_code).setOnClickListener(click1);

    }

    /**
     * Looks up every view field once. It must run before any listener or loadData touches these
     * fields, which is why initPage calls it first.
     */
    private void initView() {
        rl_img = view.findViewById(R.id.rl_img);
        rl_video = view.findViewById(R.id.rl_video);
        abstract_img = view.findViewById(R.id.abstract_img);
        abstract_video = view.findViewById(R.id.abstract_video);
        iv_start_video = view.findViewById(R.id.iv_start_video);
        iv_video = view.findViewById(R.id.iv_video);
        iv_img = view.findViewById(R.id.iv_img);
        iv_start_img = view.findViewById(R.id.iv_start_img);
        armature_remark = view.findViewById(R.id.armature_remark);
        track_no = view.findViewById(R.id.track_no);
        arrive_time = view.findViewById(R.id.arrive_time);
        delay_remark = view.findViewById(R.id.delay_remark);
        ly_order_wuliu = view.findViewById(R.id.ly_order_wuliu);
        beizhu = view.findViewById(R.id.beizhu);
        tv_order_info = view.findViewById(R.id.tv_order_info);
        ly_other_info = view.findViewById(R.id.ly_other_info);
        ly_hf_time = view.findViewById(R.id.ly_hf_time);
        tv_hf_time = view.findViewById(R.id.tv_hf_time);
        ly_hf_per = view.findViewById(R.id.ly_hf_per);
        tv_hf_per = view.findViewById(R.id.tv_hf_per);
        ly_fp_time = view.findViewById(R.id.ly_fp_time);
        tv_fp_time = view.findViewById(R.id.tv_fp_time);
        ly_fp_per = view.findViewById(R.id.ly_fp_per);
        tv_fp_per = view.findViewById(R.id.tv_fp_per);
        ly_sh_time = view.findViewById(R.id.ly_sh_time);
        tv_sh_time = view.findViewById(R.id.tv_sh_time);
        ly_sh_per = view.findViewById(R.id.ly_sh_per);
        tv_sh_per = view.findViewById(R.id.tv_sh_per);
        ly_order_time = view.findViewById(R.id.ly_order_time);
        tv_order_time = view.findViewById(R.id.tv_order_time);
        ly_order_per = view.findViewById(R.id.ly_order_per);
        tv_order_per = view.findViewById(R.id.tv_order_per);

        // Same view as the "price" row in installModel, so loadData's price text lands here as
        // well.
        tv_price = view.findViewById(R.id.price);
        install_explain = view.findViewById(R.id.install);
        logistics_explain = view.findViewById(R.id.logistics);
        faults_explain = view.findViewById(R.id.faults);
        fault_txt = view.findViewById(R.id.mechanic_explain);
        install_txt = view.findViewById(R.id.q_anzhuang);
        logistics_txt = view.findViewById(R.id.q_wuliu);
        mechanic_code = view.findViewById(R.id.mechanic_code);
    }

    /**
     * Runs at the end of a successful loadData, after the remark, logistics and media fields are
     * copied. Each text is treated as missing when it is null, empty or the text "null", which
     * org.json returns from getString for a JSON null; missing values show "无".
     */
    private void initData() {
        if (delayremark == null || delayremark.equals("null") || delayremark.length() == 0) {
            delay_remark.setText("无");
        } else {
            delay_remark.setText(delayremark);
        }

        if (armatureremark == null || armatureremark.equals("null") || armatureremark.length() == 0) {
            armature_remark.setText("无");
        } else {
            armature_remark.setText(armatureremark);
        }

        // Only a real tracking number turns blue and makes the logistics row clickable.
        // WuliuActivity then gets the number and both company strings.
        if (trackNo == null || trackNo.equals("null") || trackNo.length() == 0) {
            track_no.setText("无");
            track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_c8000000));
        } else {
            track_no.setText(trackNo);
            track_no.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_5093f0));
            ly_order_wuliu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), WuliuActivity.class).
                            putExtra("logistics_no", trackNo).
                            putExtra("logistics_company", track_company).
                            putExtra("log_company", log_company));
                }
            });
        }


        if (arriveTime == null || arriveTime.equals("null") || arriveTime.length() == 0) {
            arrive_time.setText("无");
        } else {
            arrive_time.setText(arriveTime);
        }

        // A ".mp4" address gets its first frame fetched through handler message 1001; any other
        // address is loaded as an image by Glide, and the play icon is hidden.
        if (situation_video != null && !situation_video.equals("null") && situation_video.length() != 0) {
            abstract_video.setVisibility(View.VISIBLE);
            if (situation_video.contains(".mp4")) {
                handler.sendEmptyMessage(1001); //获取视频第一帧
            } else {
                Glide.with(getActivity()).load(getImageUrl(situation_video)).into(iv_video);
                iv_start_video.setVisibility(View.GONE);
            }
            // The click repeats the ".mp4" test: videos open in PlayVideoActivity, and anything
            // else opens as a one-item list in LookImageActivity at index 0.
            rl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_video.contains(".mp4")) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("videoUrl", getImageUrl(situation_video));
                        getActivity().startActivity(intent);
                    } else {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(getImageUrl(situation_video));//设置图片路径;
                        Intent intent = new Intent(getActivity(), LookImageActivity.class);
                        intent.putExtra("current_item", 0);
                        intent.putStringArrayListExtra("photos", paths);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }

        // Same handling as the video block, but for situation_picture, with message 1002 and the
        // iv_img views.
        if (situation_picture != null && !situation_picture.equals("null") && situation_picture.length() != 0) {
            abstract_img.setVisibility(View.VISIBLE);
            if (situation_picture.contains(".mp4")) {
                handler.sendEmptyMessage(1002); //获取视频第一帧
            } else {
                Glide.with(getActivity()).load(getImageUrl(situation_picture)).into(iv_img);
                iv_start_img.setVisibility(View.GONE);
            }
            rl_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (situation_picture.contains(".mp4")) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("videoUrl", getImageUrl(situation_picture));
                        getActivity().startActivity(intent);
                    } else {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(getImageUrl(situation_picture));//设置图片路径;
                        Intent intent = new Intent(getActivity(), LookImageActivity.class);
                        intent.putExtra("current_item", 0);
                        intent.putStringArrayListExtra("photos", paths);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * peekDecorView returns null while the window has no decor yet, and then nothing is hidden.
     */
    private void closeKeyboard() {
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void titleRightClick() {
        // Opens CancelInstallFragment centred, passing the token, the work order id and the
        // refuseOrder path for it to post to. If the token read fails, the dialog still opens
        // without it.
        new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token", loginInfo.getString("token"));
                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    openDialog.addIntent("postUrl", "/mobile/workSheet/refuseOrder");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }


            @Override
            public void callBack() {

            }
        }).run();
    }

    /**
     * Handles taps on fault tag views, not on buttons. A view without a String tag is ignored. A
     * picked tag is unpicked and restyled. A new one is refused once three are held: with three
     * picked, a fourth tap only shows the toast.
     */
    @Override
    public void onClick(View v) {
        TextView view = (TextView) v;
        String id = (String) view.getTag();
        if (id == null) {
            return;
        }
        if (content.containsKey(id)) {
            view.setBackground(getResources().getDrawable(R.drawable.item_select_false));
            view.setTextColor(getResources().getColor(R.color.c_333333));
            content.remove(id);
        } else {
            if (content.keySet().size() >= 3) {
                Toast.makeText(activity, "故障情况只能选择3个", Toast.LENGTH_SHORT).show();
            } else {
                view.setBackground(getResources().getDrawable(R.drawable.item_select_true));
                view.setTextColor(getResources().getColor(R.color.c_28b3ff));
                content.put(id, view.getText().toString());
            }

        }
    }


    //    加载数据————查询
    protected void loadData() {
        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("token", loginInfo.getString("token"));
            map.put("id", activity.getIntent().getStringExtra("itemId")); //　工单id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        new HttpPostClient(getActivity(), "/mobile/workSheet/view", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String data) {
                try {
                    // Dismissed before parsing, so the loading popup closes even when the reply is
                    // not valid JSON.
                    popupWindow.dismiss();

                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("status") == 1) {
                        UpdateDetailCheckFragment.this.data = jsonObject.getJSONObject("data");
                        if (UpdateDetailCheckFragment.this.data == null) {
                            return;
                        }
                        Log.i(TAG, "httpServiceResultvvvv: " + UpdateDetailCheckFragment.this.data);
                        //获取所属组织名称
                        if (UpdateDetailCheckFragment.this.data.has("department")){
                            Log.i(TAG, "httpServiceResultvvvv: 1111");
                            department = UpdateDetailCheckFragment.this.data.getString("department");
                            // For one department name, the five example images beside the photo
                            // slots are swapped for another set.
                            if(department.equals("示例集团")){
                                ImageView imageView = view.findViewById(R.id.update_imagview_1);
                                imageView.setImageResource(R.mipmap.photo_weixiu_1yichang);
                                ImageView imageView2 = view.findViewById(R.id.update_imagview_2);
                                imageView2.setImageResource(R.mipmap.photo_weixiu_2jubu);
                                ImageView imageView3 = view.findViewById(R.id.update_imagview_3);
                                imageView3.setImageResource(R.mipmap.photo_weixiu_3ka);
                                ImageView imageView4 = view.findViewById(R.id.update_imagview_4);
                                imageView4.setImageResource(R.mipmap.photo_weixiu_4hezhao);
                                ImageView imageView5 = view.findViewById(R.id.update_imagview_5);
                                imageView5.setImageResource(R.mipmap.photo_weixiu_5danju);
                            }
                        }
                        // isNull is true for both a missing key and a JSON null, and either case
                        // clears the label. Any other value is copied, with the price and
                        // repair_time rows formatted.
                        for (int i = 0; i < installModel.length; i++) {
                            Object[] objects = installModel[i];
                            TextView textView = (TextView) view.findViewById((Integer) objects[1]);
                            if (!UpdateDetailCheckFragment.this.data.isNull((String) objects[0])) {
                                if ("price".equals(objects[0])) {
                                    // The amount used for payment is price plus special_price,
                                    // done with BigDecimal so no rounding is lost. For example,
                                    // price "100.00" and special_price "20.50" give orderValue
                                    // "120.50", while the view shows "100.00  (特殊费用20.50)".
                                    // A JSON null special_price adds nothing.
                                    BigDecimal bigDecimal = new BigDecimal(UpdateDetailCheckFragment.this.data.getString("price"));
                                    BigDecimal bigDecimal2 = UpdateDetailCheckFragment.this.data.isNull("special_price") ? bigDecimal
                                            : bigDecimal.add(new BigDecimal(UpdateDetailCheckFragment.this.data.getString("special_price")));
                                    orderValue = bigDecimal2.toString();
                                    textView.setText(UpdateDetailCheckFragment.this.data.getString("price") +
                                            "  (特殊费用" + UpdateDetailCheckFragment.this.data.getString("special_price") + ")");
                                } else if ("repair_time".equals(objects[0])) {
                                    // Turns "YYYY-MM-DD hh:mm" into "YYYY年MM月DD日    hh:mm" by
                                    // replacing the first two dashes and the first space, in that
                                    // order.
                                    String value = jsonObject.getJSONObject("data").getString("repair_time");
                                    if (value != null) {
                                        textView.setText(value.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日    "));
                                    }
                                } else {
                                    textView.setText(UpdateDetailCheckFragment.this.data.getString((String) objects[0]));
                                }
                            } else {
                                textView.setText("");
                            }
                        }

                        // getString throws when a key is absent, which jumps to the catch and
                        // skips the remaining fields and initData, so each of these keys must be
                        // present in the reply.
                        longitude = UpdateDetailCheckFragment.this.data.getString("lng");
                        latitude = UpdateDetailCheckFragment.this.data.getString("lat");

                        guarantee_situation = UpdateDetailCheckFragment.this.data.getString("guarantee_situation");

                        // Only the text "null" is replaced here; an empty remark is shown as it
                        // is.
                        if (UpdateDetailCheckFragment.this.data.getString("remark").equals("null")) {
                            beizhu.setText("无");
                        } else {
                            beizhu.setText(UpdateDetailCheckFragment.this.data.getString("remark"));
                        }

                        delayremark = UpdateDetailCheckFragment.this.data.getString("delay_remark");
                        armatureremark = UpdateDetailCheckFragment.this.data.getString("armature_remark");
                        arriveTime = UpdateDetailCheckFragment.this.data.getString("arrive_time");
                        trackNo = UpdateDetailCheckFragment.this.data.getString("track_no");
                        track_company = UpdateDetailCheckFragment.this.data.getString("track_company");
                        log_company = UpdateDetailCheckFragment.this.data.getString("log_company");
                        situation_video = UpdateDetailCheckFragment.this.data.getString("situation_video");
                        situation_picture = UpdateDetailCheckFragment.this.data.getString("situation_picture");

                        tv_order_info.setVisibility(View.GONE);
                        ly_other_info.setVisibility(View.GONE);
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(map);
    }


    /**
     * Uploads one picture with the token and, on status 1, stores the returned id in the field
     * chosen by type, which is the slot's view id. The reply's "msg" is toasted whether or not the
     * upload worked. A type matching none of the five ids stores nothing.
     */
    @Override
    public void submitPhoto(Bitmap bitmap, final int type) {
        BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient client = new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String json) {
                Log.i(TAG, "httpServiceResult: 安装中 " + json);
                try {
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 1) {
                        switch (type) {
                            case R.id.photo_first:
                                before_picture = jsonObject.getJSONObject("data").getString("id");
                                // A hint to the runtime to reclaim the uploaded bitmap's memory;
                                // the stored id does not depend on it.
                                System.gc();
                                break;
                            case R.id.photo_second:
                                after_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.third:
                                machine_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.fourth:
                                code_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.five:
                                material_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                        }
                    }
                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        client.addFile("file", bitmap);
        // If the token cannot be read it stays null and is still sent under "token".
        String token = null;
        try {
            token = loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        client.execute(map);
    }


    //==========  支付  ==============
    protected void xianjinzhifu() {
        MenuClick menuClick = new MenuClick(activity, UpdateMoneyFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                menuClick.addIntent("orderValue", orderValue);
                submitFinish(3, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        });
        menuClick.run();
    }

    /**
     * Same as xianjinzhifu, including pay_method 3, but opens UpdateBankFragment.
     */
    protected void yinghang() {
        MenuClick menuClick = new MenuClick(activity, UpdateBankFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                menuClick.addIntent("orderValue", orderValue);
                submitFinish(3, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        });
        menuClick.run();
    }

    //支付宝支付
    public void zhifubaozhifu() {
        new MenuClick(activity, AliPayFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                try {
                    menuClick.addIntent("token", loginInfo.getString("token"));
                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFinish(1, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        }).run();
    }

    //    微信支付系统
    public void weixinzhifu() {
        new MenuClick(activity, WeChatFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                try {
                    menuClick.addIntent("token", loginInfo.getString("token"));
                    menuClick.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitFinish(2, menuClick);
            }

            @Override
            public void callBack() {
                activity.finish();
            }
        }).run();
    }

    /**
     * Posts the finish form, then, on status 1, opens the next screen with go(null). The four
     * required picture ids are always sent, material_picture only when it was uploaded, and
     * mechanic_explain is always empty. Any other status only toasts "msg", so nothing opens.
     */
    public void submitFinish(final int pay_method, final MenuClick menuClick) {
        String mechanic_code = ((TextView) view.findViewById(R.id.mechanic_code)).getText().toString();

        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("token", loginInfo.getString("token"));
            map.put("id", activity.getIntent().getStringExtra("itemId"));
            map.put("before_picture", before_picture);
            map.put("after_picture", after_picture);
            map.put("machine_picture", machine_picture);
            map.put("code_picture", code_picture);
            if (material_picture != null) {
                map.put("material_picture", material_picture);

            }
            // Falls back to an empty string when the fault text is empty, so the key is always
            // present.
            String mechanic_situation = "";
            if (!TextUtils.isEmpty(checkContent.getText().toString())) {
                mechanic_situation = checkContent.getText().toString();
            }
            Log.d("师傅核对情况", mechanic_situation);
            map.put("mechanic_situation", mechanic_situation);

            map.put("mechanic_code", mechanic_code);
            map.put("pay_method", pay_method);
            map.put("mechanic_explain", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        new HttpPostClient(getActivity(), "/mobile/workSheet/finishOrder", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String data) {
                try {
                    // Dismissed first so the loading popup closes even if parsing fails.
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("status");

                    Log.i(TAG, "httpServiceResult: " + status);
                    if (status == 1) {
                        Log.i(TAG, "httpServiceResult: " + jsonObject);
                        // When "data" is present, all three of qrcode, total_amount and
                        // pay_company_name must be there too; a missing one throws, and go is
                        // never reached.
                        if (jsonObject.has("data")) {
                            Log.i(TAG, "httpServiceResult:  0000 " + jsonObject.getJSONObject("data"));
                            JSONObject data_json = jsonObject.getJSONObject("data");
                            menuClick.addIntent("qrCodeUrl", data_json.getString("qrcode"));
                            menuClick.addIntent("total_amount", data_json.getString("total_amount"));
                            menuClick.addIntent("pay_company_name", data_json.getString("pay_company_name"));
                        }

                        menuClick.go(null);
                        // For pay_method 4 the activity also finishes right after the next screen
                        // opens.
                        if (pay_method == 4) {
                            activity.finish();
                        }
                    } else {
                        Log.i(TAG, "httpServiceResult: " + jsonObject.getString("msg"));
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute(map);
    }

    /**
     * Can be called from any thread: the dialog is built in a Runnable posted to the given looper.
     * It cannot be cancelled by back or an outside tap, and its sure button closes both the dialog
     * and the activity.
     */
    public void createDialog(Looper mainLooper, final String titleText, final String contentText) {
        new Handler(mainLooper).post(new Runnable() {

            public void run() {

                final AlertDialog mDialog
                        = new AlertDialog.Builder(activity).create();

                mDialog.setCancelable(false);

                mDialog.show();

                Window window = mDialog.getWindow();

                // Set after show, because an AlertDialog installs its own content the first time
                // it is shown, which would replace a layout set earlier.
                window.setContentView(R.layout.dialog_alter);

                TextView title = (TextView) window.findViewById(R.id.title);
                title.setText(titleText);

                TextView content = (TextView) window.findViewById(R.id.content);
                content.setText(contentText);

                View btn = window.findViewById(R.id.sure);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Cuts the address off just after the first ".mp4", ".jpg" or ".png" it finds, which drops
     * anything that follows, such as a query string. For example, "v/a.mp4?t=1" becomes "v/a.mp4".
     * It checks mp4 first, then jpg, then png. An address with none of the three comes back
     * unchanged.
     */
    private String getImageUrl(String video) {
        // split takes a regular expression, so the dot is escaped; element 0 is the text before
        // the first match, and the extension is added back.
        if (video.contains(".mp4")) {
            return video.split("\\.mp4")[0] + ".mp4";
        } else if (video.contains(".jpg")) {
            return video.split("\\.jpg")[0] + ".jpg";
        } else if (video.contains(".png")) {
            return video.split("\\.png")[0] + ".png";
        } else {
            return video;
        }
    }

    /**
     * Messages 1001 and 1002 start a worker thread to grab the first frame of a video. Messages
     * 10001 and 10002 come back from that thread and put the bitmap into its view, so the views
     * are only touched here on the handler's thread. The type handed to each thread decides whether
     * bitmap1 or bitmap2 is filled.
     */
    private Handler handler = new Handler() {
        // Runs on the thread whose looper the handler was created on. This is the only place where
        // the video and picture views get their fetched frames.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Each thread is handed its own type, which picks the target bitmap and the
                    // reply message, so a second message cannot change it under the first.
                    new Thread() {
                        @Override
                        public void run() {
                            getNetVideoBitmap(getImageUrl(situation_video), 1);//获取网络视频第一帧图片
                        }
                    }.start();
                    break;
                case 1002:
                    new Thread() {
                        @Override
                        public void run() {
                            getNetVideoBitmap(getImageUrl(situation_picture), 2);//获取网络视频第一帧图片
                        }
                    }.start();
                    break;
                case 10001:
                    // The play icon is shown again, because the address was a video.
                    iv_start_video.setVisibility(View.VISIBLE);
                    iv_video.setImageBitmap(bitmap1);
                    break;
                case 10002:
                    iv_start_img.setVisibility(View.VISIBLE);
                    iv_img.setImageBitmap(bitmap2);
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread that the handler starts. It opens the remote video and stores its
     * first frame in bitmap1 or bitmap2, depending on selectType. The retriever is released in the
     * finally block on every path, including when setDataSource throws for a bad or unreachable
     * address.
     */
    private void getNetVideoBitmap(String videoUrl, int selectType) {
        // Created per call, so the two worker threads never share a retriever.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            mmr.setDataSource(videoUrl, new HashMap());
            //获得第一帧图片
            if (selectType == 1) {
                // getFrameAtTime with no time argument returns a frame near the start of the
                // video, or null when none can be decoded; a null then clears the view.
                bitmap1 = mmr.getFrameAtTime();
                handler.sendEmptyMessage(10001);
            } else if (selectType == 2) {
                bitmap2 = mmr.getFrameAtTime();
                handler.sendEmptyMessage(10002);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {

            try {
                mmr.release();
            } catch (java.io.IOException e) {
                // release() declares IOException since API 29
                e.printStackTrace();
            }

        }
    }

    /**
     * Dispatches on resultCode, not requestCode. 222 carries fault text and 100 a scanned code,
     * which is accepted only if StringUtil.isSnCode passes. Any extra "code" is applied afterwards
     * and can override it: 0 clears the code, and 1 joins the scanned list. A null data throws and
     * ends up in the catch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == 222) { //故障反馈
                String result = data.getStringExtra("data");
                if (result != null && !TextUtils.isEmpty(result)) {
                    Log.d("故障信息反馈", result);
                    checkContent.setText(result);
                }

            }
            if (resultCode == 100) {  //产品条形码
                String mechanic_code = data.getStringExtra("msg");
                Log.d("扫码信息222", mechanic_code);
                if (!TextUtils.isEmpty(mechanic_code)) {
                    if (StringUtil.isSnCode(mechanic_code)) {
                        this.mechanic_code.setText(mechanic_code);
                    }
                }

            }
            // The default of 99 means that with no "code" extra neither branch runs.
            int code = data.getIntExtra("code", 99);
            if (code == 0) {
                /* 取消扫码 */
                ((TextView) view.findViewById(R.id.mechanic_code)).setText("");
            } else if (code == 1) {
                /* 连扫，多个编码以逗号拼接 */
                if (data.getParcelableArrayListExtra("array").size() >= 1) {
                    // Each element is appended with a trailing comma and the last comma is cut
                    // off: ["A", "B"] builds "A,B," and leaves "A,B".
                    ArrayList list = data.getParcelableArrayListExtra("array");
                    StringBuffer stringBuffer = new StringBuffer();
                    for (Object inputCode : list) {
                        stringBuffer.append((String) inputCode + ",");
                    }
                    String substring = stringBuffer.toString();
                    String result = substring
                            .substring(0, substring.length() - 1);
                    ((TextView) view.findViewById(R.id.mechanic_code)).setText(result);

                }
            }
        } catch (Exception e) {
            // Any failure in the result handling is caught here, so a missing extra only logs and
            // leaves the screen as it was.
            e.printStackTrace();
            Log.d("错误信息", e.getMessage());
        }
    }
}
