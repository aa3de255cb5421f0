/*
 * Shows one installation order and lets the installer finish it: view the details, upload photos,
 * choose elevator and floor, scan a product code, then submit. initPage finds the views and
 * attaches the listeners, then posts loadData. loadData fetches the order from /mobile/setup/view,
 * copies its fields into the layout, and stores the logistics, gift, delay and insurance data.
 * initData then draws that data. The insurance status, and later any CanFinishEvent, decides
 * whether the save button is enabled. submitPhoto stores the server IDs of uploaded photos in
 * fields, and the save click checks those fields before it posts /mobile/setup/finishOrder.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.beans.CanFinishEvent;
import rtsf.root.com.rtmaster.beans.InstallOrderBean;
import rtsf.root.com.rtmaster.beans.InsuranceBean;
import rtsf.root.com.rtmaster.beans.NotifyEvent;
import rtsf.root.com.rtmaster.fragment.BaiDuFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.fragment.services.InsuranceBindFragment;
import rtsf.root.com.rtmaster.fragment.services.InsuranceOrderFragment;
import rtsf.root.com.rtmaster.fragment.services.InsuranceServiceFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.updateapp.widget.ChoosePopWindow;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.DisplayUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;
import rtsf.root.com.rtmaster.util.StringUtil;
import rtsf.root.com.rtmaster.wuliu.WuliuActivity;

/**
 * Builds on UpdatePhotoFragment, which supplies activity, clickView, TAG and the submitPhoto hook
 * this class overrides.
 */
public class InstallDetailCheckFragment extends UpdatePhotoFragment {

    /**
     * Coordinates as strings from the lng and lat fields of the order; they are passed to the map
     * screen. They stay null until loadData succeeds.
     */
    private String longitude;
    private String latitude;
    private JSONObject loginInfo;
    private View view;
    /**
     * Tracking number with its two company fields, all copied from the order data. An empty or
     * null number makes the logistics row show a fallback text and ignore taps.
     */
    private String logistics_no;
    private String log_company;
    private String logistics_company;
    TextView tv_order_info, tv_order_wuliu, tv_order_gift, tv_dh_time, tv_hf_time,
            tv_hf_per, tv_fp_time, tv_fp_per, tv_sh_time, tv_sh_per, tv_order_time, tv_order_per;


    LinearLayout ly_order_wuliu, ly_gift, ly_order_gift, ly_dh_time, ly_other_info, ly_hf_time,
            ly_hf_per, ly_fp_time, ly_order_per, ly_fp_per, ly_sh_time, ly_sh_per, ly_order_time;
    // 物流时间
    String create_time, audit_time, send_time, arrive_time, return_time;
    // 物流联系人
    String create_viewer, audit_viewer, allot_viewer, return_viewer;
    /**
     * Starts empty so that initData shows the fallback text when no gift descriptions have
     * arrived. Otherwise it holds comma-joined descriptions that end with a trailing comma.
     */
    String description = "";
    String delayRemark;
    TextView delay_remark;
    TextView tv_zp;
    String department;
    Button save;
    /**
     * Current pixel width of the floor field, updated on each layout pass. It is passed to
     * ChoosePopWindow so the dropdown matches the field.
     */
    int width;
    /**
     * Whole order parsed by fastjson. It is handed as a serializable extra to the service, pay and
     * bind screens; it is null before the first successful load.
     */
    InstallOrderBean mInstallOrderBean;
    InsuranceBean mInsuranceBean;

    /**
     * ID of the checked elevator radio button. It starts on the no-elevator option, which makes
     * the floor field open the 1 to 7 chooser instead of the keyboard. Its tag is sent as
     * is_elevator.
     */
    private int radioCheckId = R.id.is_elevator_false;

    public InstallDetailCheckFragment() {
        super(R.layout.install_detail_check);

    }

    /**
     * Rows of {JSON key, TextView id}; the instance initializer fills it before the constructor
     * body runs, and loadData walks it to fill the detail views.
     */
    private Object[][] installModel = null;

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        // Stored because the listeners and loadData look up their child views through this field.
        this.view = view;
        loginInfo = activity.getLoginInfo();
        initView();
        // 获取当前设备的信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Writes the screen metrics into static DisplayUtil fields, so every other user of
        // DisplayUtil sees the values from this device.
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(activity, dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(activity, dm.heightPixels);

        // The three insurance MenuClicks are only built here. initData attaches one of them to
        // iOperate according to the insurance status. Each one sends mInstallOrderBean as it is at
        // tap time.
        serviceClick = new MenuClick(activity, InsuranceServiceFragment.class,
                new MenuClickListener() {
                    @Override
                    public void before(MenuClick thiz) {
                        thiz.addSerializable("installOrder", mInstallOrderBean);
                        thiz.go();
                    }

                    @Override
                    public void callBack() {
                    }
                });

        payClick = new MenuClick(activity, InsuranceOrderFragment.class,
                new MenuClickListener() {
                    @Override
                    public void before(MenuClick thiz) {
                        thiz.addSerializable("data", InstallDetailCheckFragment.this.mInstallOrderBean);
                        thiz.go();
                    }

                    @Override
                    public void callBack() {
                    }
                });

        bindClick = new MenuClick(activity, InsuranceBindFragment.class,
                new MenuClickListener() {


                    @Override
                    public void before(MenuClick thiz) {
                        thiz.addSerializable("data", mInstallOrderBean);
                        thiz.go();
                    }

                    @Override
                    public void callBack() {
                    }
                });

        // The map screen gets the coordinates plus whatever text the address view shows at tap
        // time. Before data loads, longitude and latitude are null.
        MenuClick clickToMap = new MenuClick(activity, BaiDuFragment.class,
                new MenuClickListener() {


                    @Override
                    public void before(MenuClick thiz) {
                        thiz.addIntent("longitude", longitude);
                        thiz.addIntent("latitude", latitude);

                        TextView textView = (TextView) view.findViewById(R.id.address);

                        String address = textView.getText().toString();
                        thiz.addIntent("address", address);
                        thiz.go();
                    }

                    @Override
                    public void callBack() {
                    }
                });
        // The map icon and the address text share one MenuClick, so both open the same map screen.
        view.findViewById(R.id.iv_ditu).setOnClickListener(clickToMap);
        view.findViewById(R.id.address).setOnClickListener(clickToMap);


        save = (Button) view.findViewById(R.id.install_save);
        save.setOnClickListener(
                new View.OnClickListener() {

                    // Inside this listener, finish(popupWindow) resolves to this method and not to
                    // the fragment's finish; both only dismiss the loading popup.
                    protected void finish(final BackgroundDarkPopupWindow popupWindow) {
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onClick(View v) {
                        // Photo checks run in this order and stop at the first missing one.
                        // He_picture is set only by an upload from the fourth image, and that
                        // upload also sets exception_picture.
                        if (before_picture == null) {
                            Toast.makeText(getActivity(), "请上传拆箱前照片", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (machine_picture == null) {
                            Toast.makeText(getActivity(), "请上传装好后照片", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (code_picture == null) {
                            Toast.makeText(getActivity(), "请上传保修卡照片", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (He_picture == null) {
                            Toast.makeText(getActivity(), "请上传正面+合拍照片", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // radioCheckId always names one of the two elevator buttons. The tag of
                        // that button, set in the layout, becomes the is_elevator value.
                        RadioButton radioButton = (RadioButton) view.findViewById(radioCheckId);
                        EditText editText = (EditText) view.findViewById(R.id.floor);
                        TextView textView = (TextView) view.findViewById(R.id.code);
                        EditText setup_exception = (EditText) view.findViewById(R.id.setup_exception);
                        String code = textView.getText().toString();
                        String floor = editText.getText().toString();
                        // Floor and code must be non-empty. The floor field is filled from the
                        // chooser or typed by hand, and the code comes from scanning or the
                        // barcode result.
                        if (floor == null  || "".equals(floor)) {
                            Toast.makeText(getActivity(), "请填写楼层", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (TextUtils.isEmpty(code)) {
                            Toast.makeText(getActivity(), "请填写产品编码", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Exception and material photos are sent only when they were uploaded. A
                        // JSONException from the token lookup is printed, and the request is still
                        // posted with the keys already put.
                        HashMap params = new HashMap();
                        try {
                            params.put("token", loginInfo.getString("token"));
                            params.put("id", activity.getIntent().getStringExtra("itemId"));
                            params.put("machine_picture", machine_picture);
                            params.put("before_picture", before_picture);
                            params.put("code_picture", code_picture);
                            //照片
                            if (exception_picture != null) {
                                params.put("exception_picture", exception_picture);
                            }
                            if (material_picture != null) {
                                params.put("material_picture", material_picture);
                            }
                            params.put("is_elevator", radioButton.getTag());
                            //产品编码
                            TextView textView1 = (TextView) view.findViewById(R.id.code);
                            params.put("code", textView1.getText().toString());

                            //楼层
                            EditText floor1 = (EditText) view.findViewById(R.id.floor);
                            params.put("floor", floor1.getText().toString());
                            params.put("setup_exception", setup_exception.getText().toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A loading popup covers the view until the response arrives, and the
                        // callback dismisses it first on every path.
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
                        new HttpPostClient(getActivity(), "/mobile/setup/finishOrder", new AsyncTaskResult() {
                            @Override
                            public void httpServiceResult(String result) {
                                try {
                                    finish(popupWindow);
                                    JSONObject jsonObject = new JSONObject(result);
                                    int status = jsonObject.getInt("status");
                                    // Status 1 means success: result code 10001 with extra
                                    // result=101 goes to the calling activity, the QR code screen
                                    // opens with the order id and token, and this activity
                                    // finishes. setResult has to run before finish so the caller
                                    // gets the result. Any other status shows the server msg.
                                    if (status == 1) {
                                        //对上个页面发生通知

                                        Intent intent = new Intent();
                                        intent.putExtra("result", 101);
                                        activity.setResult(10001, intent);

                                        MenuClick menuClick = new MenuClick(activity, QRCodeFragment.class);
                                        menuClick.addIntent("id", activity.getIntent().getStringExtra("itemId"));
                                        menuClick.addIntent("token", loginInfo.getString("token"));
                                        menuClick.go();
                                        activity.finish();
                                    } else {
                                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).execute(params);
                    }
                }
        );
        // Five photo slots. Each opens TakePictureFragment as a dialog, and its callBack records
        // the tapped view in clickView. submitPhoto later receives that view's id as type.
        final ImageView first = (ImageView) view.findViewById(R.id.photo_first);
        final ImageView second = (ImageView) view.findViewById(R.id.photo_second);
        final ImageView third = (ImageView) view.findViewById(R.id.third);
        final ImageView fourth = (ImageView) view.findViewById(R.id.fourth);
        final ImageView five = (ImageView) view.findViewById(R.id.five);

        first.setOnClickListener(
                new OpenDialog(getActivity(), TakePictureFragment.class,
                        new DialogClickLinten() {
                            @Override
                            public void before(OpenDialog dialog) {
                                dialog.go();
                            }

                            @Override
                            public void callBack() {
                                clickView = first;
                            }
                        }
                ));
        second.setOnClickListener(
                new OpenDialog(getActivity(), TakePictureFragment.class,
                        new DialogClickLinten() {
                            @Override
                            public void before(OpenDialog dialog) {
                                dialog.go();
                            }

                            @Override
                            public void callBack() {
                                clickView = second;
                            }
                        }
                ));
        third.setOnClickListener(
                new OpenDialog(getActivity(), TakePictureFragment.class,
                        new DialogClickLinten() {
                            @Override
                            public void before(OpenDialog dialog) {
                                dialog.go();
                            }

                            @Override
                            public void callBack() {
                                clickView = third;
                            }
                        }

                ));
        fourth.setOnClickListener(
                new OpenDialog(getActivity(), TakePictureFragment.class,
                        new DialogClickLinten() {
                            @Override
                            public void before(OpenDialog dialog) {
                                dialog.go();
                            }

                            @Override
                            public void callBack() {
                                clickView = fourth;
                            }
                        }
                ));
        five.setOnClickListener(
                new OpenDialog(getActivity(), TakePictureFragment.class,
                        new DialogClickLinten() {
                            @Override
                            public void before(OpenDialog dialog) {
                                dialog.go();
                            }

                            @Override
                            public void callBack() {
                                clickView = five;
                            }
                        }

                ));


        // Tapping a phone number opens the dialer with it filled in and does not place a call. An
        // empty number does nothing. The same pattern is used for the salesman and storekeeper
        // numbers below.
        view.findViewById(R.id.mobile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mobile = ((TextView) v).getText().toString();
                        if (!TextUtils.isEmpty(mobile)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                                    "tel:" + mobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
        );
        view.findViewById(R.id.sales_mobile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mobile = ((TextView) v).getText().toString();
                        if (!TextUtils.isEmpty(mobile)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                                    "tel:" + mobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
        );
        // The chooser opens only in no-elevator mode, and only if none is open yet.
        // choosePopWindow being null is what allows a new one.
        final EditText editText = (EditText) view.findViewById(R.id.floor);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioCheckId == R.id.is_elevator_false) {
                    if (choosePopWindow == null) {
                        // list holds floors 1 to 7 only after initData has run. width is the last
                        // measured width of the field.
                        choosePopWindow = new ChoosePopWindow(getActivity(), list, R.color.white, width);
                        choosePopWindow.setOnPopwindowChooseListener(new ChoosePopWindow.OnPopwindowChooseListener() {
                            @Override
                            public void onPopClickListener(String string, int position) {
                                // Choosing writes the floor into the field and closes the dropdown
                                // after 250 ms. The null check covers the case where it was
                                // already dismissed and cleared.
                                Log.i(TAG, "onPopClickListener: " + string);
                                ((EditText) view.findViewById(R.id.floor)).setText(string);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (choosePopWindow != null) {
                                            choosePopWindow.dismiss();
                                        }
                                    }
                                }, 250);
                            }
                        });
                        choosePopWindow.showPopupWindow(((EditText) view.findViewById(R.id.floor)));
                        // On dismiss the field is cleared to null, so the next tap on the floor
                        // field builds a new chooser.
                        choosePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (choosePopWindow != null) {
                                    choosePopWindow.dismiss();
                                    choosePopWindow = null;
                                }
                            }
                        });

                    }

                }
            }
        });
        view.findViewById(R.id.storekeeper_mobile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mobile = ((TextView) v).getText().toString();
                        if (!TextUtils.isEmpty(mobile)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(
                                    "tel:" + mobile));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
        );

        // loadData runs from the view's message queue about 10 ms later, after initPage has
        // returned and all listeners are attached.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.is_elevator);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Swaps the checkbox drawables: the last checked button gets the empty box and the
                // new one gets the ticked box.
                if (radioCheckId != 0) {
                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(radioCheckId);
                    checkedRadioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.uncheckbox), null, null, null);
                }
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.checkbox), null, null, null);


                // No elevator: the keyboard is hidden and the floor field loses focusability, so
                // taps go to the chooser. With elevator: the field becomes editable in touch mode
                // with phone-style numeric input. The field is not cleared in either case.
                if (checkedId == R.id.is_elevator_false) {
                    closeKeyboard();
                    ((EditText) view.findViewById(R.id.floor)).setFocusable(false);
                } else if (checkedId == R.id.is_elevator_true) {

                    ((EditText) view.findViewById(R.id.floor)).setFocusableInTouchMode(true);
                    ((EditText) view.findViewById(R.id.floor)).setInputType(InputType.TYPE_CLASS_PHONE);
                }
                // Updated last so the next change can reset the drawable of this button.
                radioCheckId = checkedId;
            }
        });
        radioGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        MenuClick codeClick = new MenuClick(getActivity(), BarCodeFragment.class,
                new MenuClickListener() {
                    @Override
                    public void before(MenuClick thiz) {
                        // The scanner opens only when camera permission is already granted, with
                        // the current code passed in. Otherwise permission is requested with
                        // request code 1, and the user has to tap again after granting it.
                        int permission = ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA);
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            TextView textView = (TextView) view.findViewById(R.id.code);
                            thiz.addIntent("code", textView.getText().toString());
                            thiz.go();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    }

                    @Override
                    public void callBack() {
                    }
                }
        );
        ((TextView) view.findViewById(R.id.code)).setOnClickListener(codeClick);
    }

    /**
     * peekDecorView returns null if the window has no decor yet; in that case there is no keyboard
     * to hide.
     */
    private void closeKeyboard() {
        View view1 = getActivity().getWindow().peekDecorView();
        if (view1 != null) {
            InputMethodManager inputManger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }

    }

    /**
     * Floor numbers for the chooser; initData clears and refills it with 1 to 7 on each load.
     */
    private List<Integer> list = new ArrayList<>();
    ChoosePopWindow choosePopWindow;

    {
        // The loop in loadData sets each view from the matching JSON key. price and setup_time get
        // special formatting, and the salesman keys feed the sales_name and sales_mobile views.
        installModel = new Object[][]{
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
                {"salesman_mobile", R.id.sales_mobile},
        };
    }

    MenuClick serviceClick, payClick, bindClick;

    /**
     * Called at the end of a successful load, after the fields have been set. Any exception thrown
     * inside is printed and the rest of the method is skipped.
     */
    private void initData() {
        try {
            // The logistics row stays visible either way. Only a non-empty number gets the link
            // colour and opens WuliuActivity with the three logistics values.
            if (logistics_no == null || logistics_no.length() == 0) {

                ly_order_wuliu.setVisibility(View.VISIBLE);
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_c8000000));
                tv_order_wuliu.setText("无");
            } else {
                ly_order_wuliu.setVisibility(View.VISIBLE);
                tv_order_wuliu.setText(logistics_no);
                tv_order_wuliu.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_5093f0));
            }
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
            // The person rows and the time rows are hidden, so the viewer and time fields read
            // from doc_sn_Info are not shown here.
            ly_order_per.setVisibility(View.GONE);
            ly_sh_per.setVisibility(View.GONE);
            ly_fp_per.setVisibility(View.GONE);
            ly_hf_per.setVisibility(View.GONE);

            if (arrive_time != null && arrive_time.equals("null")) {
                ly_dh_time.setVisibility(View.GONE);
                tv_dh_time.setText(StringUtil.parserTime(arrive_time, "yyyy-MM-dd HH:mm:ss"));
            } else {
                ly_dh_time.setVisibility(View.GONE);
            }

            ly_order_time.setVisibility(View.GONE);
            ly_sh_time.setVisibility(View.GONE);
            ly_fp_time.setVisibility(View.GONE);
            ly_hf_time.setVisibility(View.GONE);
            // description ends with a comma, and substring drops it. For descriptions A then B the
            // loop builds "B,A,", and this shows "B,A". The literal string "null" is treated as
            // empty.
            if (description == null || description.equals("null") || description.length() == 0) {
                tv_order_gift.setText("无");
                ly_gift.setVisibility(View.VISIBLE);
            } else {
                ly_gift.setVisibility(View.VISIBLE);
                tv_order_gift.setText(description.substring(0, description.length() - 1));//去掉末尾的","
            }

            // Also treats the literal string "null" as empty, since org.json's getString returns
            // "null" for a JSON null.
            if (delayRemark == null || delayRemark.equals("null") || delayRemark.length() == 0) {
                delay_remark.setText("无");
            } else {
                delay_remark.setText(delayRemark);
            }

            list.clear();
            for (int i = 1; i < 8; i++) {
                list.add(i);
            }
            final EditText editText = (EditText) view.findViewById(R.id.floor);
            //宽度和他自身宽度一致
            editText.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            EditText editText = (EditText) view.findViewById(R.id.floor);
                            width = editText.getWidth();
                        }
                    }
            );
            Log.d("延保信息1", JSON.toJSONString(mInsuranceBean));
            // Without insurance info, the save button and iOperate keep their current state.
            // Status 3 leads to payment, 1 to binding and 0 to buying, and in all three save is
            // disabled. Status 2 enables save and disables iOperate. Any other value changes
            // nothing.
            if (mInsuranceBean != null) {
                switch (mInsuranceBean.getStatus()) {
                    case 3:
                        //未支付
                        save.setEnabled(false);
                        iOperate.setEnabled(true);
                        iOperate.setOnClickListener(payClick);
                        insurance_status.setText("未支付");
                        break;
                    case 2:
                        //已绑定
                        save.setEnabled(true);
                        iOperate.setEnabled(false);
                        insurance_status.setText("已绑定");
                        break;
                    case 1:
                        // 待绑定
                        save.setEnabled(false);
                        iOperate.setEnabled(true);
                        iOperate.setOnClickListener(bindClick);
                        insurance_status.setText("未绑定");
                        break;
                    case 0:
                        // 未购买
                        save.setEnabled(false);
                        iOperate.setEnabled(true);
                        iOperate.setOnClickListener(serviceClick);
                        insurance_status.setText("未购买");
                        break;
                }
                // Shows the insurance detail text. A CanFinishEvent can later replace it along
                // with the save state.
                if (mInsuranceBean.getInfo() != null) {
                    tv_order_insurance.setText(mInsuranceBean.getInfo().getDetail());
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextView tv_order_insurance;
    TextView insurance_status;
    Button iOperate;

    private void initView() {
        delay_remark = (TextView) view.findViewById(R.id.delay_remark);
        ly_gift = (LinearLayout) view.findViewById(R.id.ly_zengping);
        ly_order_gift = (LinearLayout) view.findViewById(R.id.ly_order_zengping);
        tv_order_gift = (TextView) view.findViewById(R.id.tv_order_zengping);
        tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
        tv_order_wuliu = (TextView) view.findViewById(R.id.tv_order_wuliu);
        tv_dh_time = (TextView) view.findViewById(R.id.tv_dh_time);
        ly_order_wuliu = (LinearLayout) view.findViewById(R.id.ly_order_wuliu);
        ly_dh_time = (LinearLayout) view.findViewById(R.id.ly_dh_time);
        ly_other_info = (LinearLayout) view.findViewById(R.id.ly_other_info);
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
        iOperate = (Button) view.findViewById(R.id.insurance_operate);
        tv_order_insurance = (TextView) view.findViewById(R.id.tv_order_insurance);
        insurance_status = (TextView) view.findViewById(R.id.insurance_status);
    }

    // 取消安装
    @Override
    public void titleRightClick() {
        new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER,
                new DialogClickLinten() {
                    @Override
                    public void before(OpenDialog dialog) {
                        try {
                            dialog.addIntent("token", loginInfo.getString("token"));
                            dialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                            dialog.addIntent("postUrl", "/mobile/setup/refuseOrder");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.go();
                    }

                    @Override
                    public void callBack() {
                    }
                }

        ).run();
    }

    /**
     * Also runs again on a NotifyEvent that asks for a refresh, so the views, the description and
     * the insurance state are rebuilt from fresh data.
     */
    protected void loadData() {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("token", loginInfo.getString("token"));
            params.put("id", activity.getIntent().getStringExtra("itemId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        new HttpPostClient(getActivity(), "/mobile/setup/view", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    finish(popupWindow);
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            // getString throws JSONException if a key is missing, and the whole
                            // callback then stops with only the values read so far applied.
                            logistics_no = data.getString("logistics_no");
                            log_company = data.getString("log_company");

                            logistics_company = data.getString("logistics_company");
                            if (data.has("department")) {
                                department = data.getString("department");
                                // For one particular department value, the five example images are
                                // replaced with a different set.
                                if (department.equals("示例集团")) {
                                    (((ImageView) view.findViewById(R.id.install_imagview_1))).setImageResource(R.mipmap.photo_an_1hezhao);
                                    (((ImageView) view.findViewById(R.id.install_imagview_2))).setImageResource(R.mipmap.photo_an_2beimian);
                                    (((ImageView) view.findViewById(R.id.install_imagview_3))).setImageResource(R.mipmap.photo_an_3jiianxian);
                                    (((ImageView) view.findViewById(R.id.install_imagview_4))).setImageResource(R.mipmap.photo_an_4qianshou);
                                    (((ImageView) view.findViewById(R.id.install_imagview_5))).setImageResource(R.mipmap.photo_an_5danju);
                                }
                            }


                            for (int index = 0; index < installModel.length; index++) {
                                Object[] model = installModel[index];
                                TextView textView = ((TextView) view.findViewById(
                                        (Integer) model[1]));

                                // Null or missing keys clear the view. When setup_method_index is
                                // "1", the storage address and storekeeper rows are hidden,
                                // checked on each non-null field.
                                if (!data.isNull((String) model[0])) {
                                    if (data.has("setup_method_index") && (data.getString("setup_method_index").equals("1"))) {
                                        ((View) (view.findViewById(R.id.storage_address).getParent())).setVisibility(View.GONE);
                                        ((View) (view.findViewById(R.id.storekeeper).getParent())).setVisibility(View.GONE);
                                    }

                                    // The price view shows price followed by special_price in
                                    // brackets. setup_time turns "YYYY-MM-DD hh:mm" into
                                    // "YYYY年MM月DD日    hh:mm" by replacing the first two dashes and
                                    // the first space.
                                    if ("price".equals(model[0])) {
                                        textView.setText(data.getString("price") + "  (特殊费用" + data.getString("special_price") + ")");
                                    } else if ("setup_time".equals(model[0])) {
                                        String paser = data.getString("setup_time");
                                        if (paser != null)
                                            textView.setText(paser.replaceFirst("-", "年")
                                                    .replaceFirst("-", "月").replaceFirst(" ", "日    "));
                                    } else {
                                        textView.setText(data.getString((String) model[0]));
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }

                            longitude = data.getString("lng");
                            latitude = data.getString("lat");
                            // Placeholder texts. initData overwrites the logistics and gift texts
                            // from the stored fields.
                            tv_order_info.setText("物流信息");
                            tv_order_wuliu.setText("无");
                            tv_order_gift.setText("无");

                            delayRemark = data.getString("delay_remark");

                            JSONArray doc_sn_Info = data.getJSONArray("doc_sn_Info");
                            int length = doc_sn_Info.length();
                            // Each load builds description anew. With an empty doc_sn_Info, the
                            // time and viewer fields keep their previous values.
                            description = "";
                            if (length != 0) {
                                // The viewer and time fields come from the last element of
                                // doc_sn_Info.
                                create_viewer = doc_sn_Info.getJSONObject(length - 1).getString("create_viewer");
                                audit_viewer = doc_sn_Info.getJSONObject(length - 1).getString("audit_viewer");
                                allot_viewer = doc_sn_Info.getJSONObject(length - 1).getString("allot_viewer");

                                return_viewer = doc_sn_Info.getJSONObject(length - 1).getString("return_viewer");

                                create_time = doc_sn_Info.getJSONObject(length - 1).getString("create_time");
                                audit_time = doc_sn_Info.getJSONObject(length - 1).getString("audit_time");
                                send_time = doc_sn_Info.getJSONObject(length - 1).getString("send_time");
                                return_time = doc_sn_Info.getJSONObject(length - 1).getString("return_time");
                                arrive_time = doc_sn_Info.getJSONObject(length - 1).getString("arrive_time");
                                for (int i = 0; i < length; i++) {
                                    if ((doc_sn_Info.getJSONObject(i).getString("description")) != null
                                            && !doc_sn_Info.getJSONObject(i).getString("description").equals("null")) {

                                        description = doc_sn_Info.getJSONObject(i).getString("description") + "," + description;
                                    }
                                }

                            }
                            // The same response is parsed again with fastjson into a bean. Its
                            // nested insurance info drives initData; getData() must be non-null
                            // here.
                            InstallOrderBean installOrderBean = com.alibaba.fastjson.JSONObject.parseObject(result).toJavaObject(InstallOrderBean.class);
                            if (installOrderBean != null) {
                                mInstallOrderBean = installOrderBean;
                                mInsuranceBean = installOrderBean.getData().getInsuran_info();
                            }
                            initData();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(params);
    }

    /**
     * Dismisses the loading popup; loadData's callback calls it before it parses the response.
     */
    protected void finish(final BackgroundDarkPopupWindow popupWindow) {
        popupWindow.dismiss();
    }

    @Override
    protected void submitPhoto(Bitmap bitmap, final int type) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(),
                "/mobile/index/uploadFile", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        switch (type) {
                            case R.id.photo_first:
                                Log.i(TAG, "httpServiceResult: photo_first");
                                before_picture = jsonObject.getJSONObject("data").getString("id");

                                System.gc();
                                break;
                            case R.id.photo_second:
                                Log.i(TAG, "httpServiceResult: photo_second");
                                machine_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.third:
                                Log.i(TAG, "httpServiceResult: photo_third");
                                code_picture = jsonObject.getJSONObject("data").getString("id");

                                System.gc();
                                break;
                            case R.id.fourth:
                                Log.i(TAG, "httpServiceResult: photo_fourth");
                                exception_picture = jsonObject.getJSONObject("data").getString("id");
                                // One upload fills two fields. He_picture is the required one
                                // checked on save, and exception_picture is sent as an optional
                                // photo.
                                He_picture = jsonObject.getJSONObject("data").getString("id");

                                System.gc();
                                break;
                            case R.id.five:
                                Log.i(TAG, "httpServiceResult: photo_five");
                                material_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                        }
                    }

                    Toast.makeText(getActivity(), jsonObject.getString("msg"),
                            Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpPostClient.addFile("file", bitmap);
        String token = null;
        try {
            token = loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        httpPostClient.execute(params);
    }

    private String before_picture;
    private String machine_picture;
    private String code_picture;
    private String exception_picture;
    private String material_picture;
    private String He_picture;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent or array throws a NullPointerException, which is caught and ignored, so
        // the code view stays unchanged.
        try {
            switch (data.getIntExtra("code", 99)) {
                case 1:
                    if (data.getParcelableArrayListExtra("array").size() >= 1) {
                        ArrayList array = data.getParcelableArrayListExtra("array");
                        StringBuilder builder = new StringBuilder();
                        for (String s : (ArrayList<String>) array) {
                            builder.append(s).append(",");
                        }
                        String joinedCodes = builder.toString();
                        String string1 = joinedCodes.substring(0, joinedCodes.length() - 1);
                        (((TextView) view.findViewById(R.id.code)))
                                .setText(string1);
                    }

                    break;
                case 0:
                    (((TextView) view.findViewById(R.id.code)))
                            .setText("");
                    break;
            }
        } catch (NullPointerException e) {

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy. onNotifyEvent can run after the view is
        // gone, but not after destroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(Object object) {
        if (object instanceof NotifyEvent) {
            boolean needRefresh = ((NotifyEvent) object).isNeedRefresh();
            if (needRefresh) {
                loadData();
            }
        } else if (object instanceof CanFinishEvent) {
            // Lets another screen, such as the insurance screens, change the save state and the
            // insurance detail without a reload.
            boolean canFinish = ((CanFinishEvent) object).isFinishImmediately();
            save.setEnabled(canFinish);
            tv_order_insurance.setText(((CanFinishEvent) object).getDetail());
        }
    }

}
