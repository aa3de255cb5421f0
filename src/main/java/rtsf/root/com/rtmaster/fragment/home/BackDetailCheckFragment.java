/*
 * Drives the detail and completion screen for a return-goods order. initPage stores the root view
 * and login info, wires the map, barcode, photo, dial and save handlers, then defers loadData,
 * which posts the item id to /mobile/returnGoods/view and fills the labels through the
 * installModel table. Each photo slot opens a picture dialog, and submitPhoto uploads the result
 * to /mobile/index/uploadFile, keeping the returned file id in the field for that slot. The save
 * button requires four of those ids and a machine code before posting everything to
 * /mobile/returnGoods/finishOrder, and the title's right button opens a refusal dialog aimed at
 * /mobile/returnGoods/refuseOrder. The view, loginInfo and coordinate fields are shared by all
 * these callbacks, so initPage must run before any of them.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.BaiDuFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class BackDetailCheckFragment extends UpdatePhotoFragment {


    /**
     * Each row pairs a key in the loaded order JSON with the id of the TextView that shows it, and
     * loadData walks the rows in this order.
     */
    private Object[][] installModel = null;

    /**
     * Holds the server file id of the uploaded whole-machine photo; it stays null until that
     * upload returns status 1, and save refuses to submit while it is null.
     */
    private String machine_picture;

    /**
     * Like machine_picture, these hold upload ids for their slots; after, gift and exception ids
     * are required by save, while material_picture is optional.
     */
    private String after_picture;
    private String He_picture;
    private String gift_picture;
    private String exception_picture; //异常图片
    private String material_picture; //耗材图片
    /**
     * Coordinates are stored as the raw lat/lng strings from loadData and stay null until a load
     * succeeds, so opening the map earlier passes nulls.
     */
    private String latitude;
    private String longitude;
    private JSONObject loginInfo;
    /**
     * The root view saved by initPage; initView, loadData, submitPhoto and onActivityResult all
     * find their views through it, so none of them may run before initPage.
     */
    private View view;
    private Uri imagePath=null;
    LinearLayout ly_zengping;
    String create_time;
    String create_viewer;
    String allot_viewer;
    String audit_time;
    String audit_viewer;
    String return_time;
    String send_time;
    String return_viewer;
    String description;

    LinearLayout ly_order_zengping;
    LinearLayout ly_hf_time;
    LinearLayout ly_hf_per;
    LinearLayout ly_fp_time;
    LinearLayout ly_fp_per;
    LinearLayout ly_sh_time;
    LinearLayout ly_sh_per;
    LinearLayout ly_order_time;
    LinearLayout ly_order_per;
    TextView tv_order_per;
    TextView tv_order_time;
    TextView tv_sh_time;
    TextView tv_sh_per;
    TextView tv_fp_time;
    TextView tv_fp_per;
    TextView tv_hf_time;
    TextView tv_hf_per;
    TextView tv_order_zengping;
    TextView tv_zp;
    TextView tv_order_info;
    LinearLayout ly_other_info;
    String department;//部门


    {
        // Only the "price" and "return_time" rows are formatted specially in loadData; every other
        // key is shown as its plain string value.
        installModel = new Object[][]{
                {"model",R.id.model},
                {"color",R.id.color},
                {"description",R.id.description},
                {"sign",R.id.sign},
                {"code",R.id.code},
                {"name",R.id.name},
                {"mobile",R.id.mobile},
                {"address",R.id.address},
                {"return_time",R.id.return_time},
                {"price",R.id.price},
                {"return_reason",R.id.return_reason},
                {"return_method",R.id.return_method},
                {"return_address",R.id.return_address},
                {"return_name",R.id.return_name},
                {"return_mobile",R.id.return_mobile},
                {"return_count",R.id.return_count},
                {"remark",R.id.remark},
                {"salesman",R.id.sales_name},
                {"salesman_mobile",R.id.sales_mobile}
        };
    }

    public BackDetailCheckFragment(){
        // Hands the back_detail_check layout id to the UpdatePhotoFragment constructor.
        super(R.layout.back_detail_check);

    }

    /**
     * Caches the order-history rows and labels; it depends on this.view, which initPage assigns
     * just before calling it.
     */
    private void initView(){
        ly_zengping = (LinearLayout)view.findViewById(R.id.ly_zengping);
        ly_order_zengping = (LinearLayout)view.findViewById(R.id.ly_order_zengping);
        tv_order_zengping = (TextView)view.findViewById(R.id.tv_order_zengping);
        tv_zp = (TextView)view.findViewById(R.id.tv_zp);
        tv_order_info =(TextView)view.findViewById(R.id.tv_order_info);
        ly_other_info = (LinearLayout)view.findViewById(R.id.ly_other_info);
        ly_hf_time = (LinearLayout)view.findViewById(R.id.ly_hf_time);
        tv_hf_time = (TextView)view.findViewById(R.id.tv_hf_time);
        ly_hf_per = (LinearLayout)view.findViewById(R.id.ly_hf_per);
        tv_hf_per = (TextView)view.findViewById(R.id.tv_hf_per);
        ly_fp_time = (LinearLayout)view.findViewById(R.id.ly_fp_time);
        tv_fp_time = (TextView)view.findViewById(R.id.tv_fp_time);
        ly_fp_per = (LinearLayout)view.findViewById(R.id.ly_fp_per);
        tv_fp_per = (TextView)view.findViewById(R.id.tv_fp_per);
        ly_sh_time = (LinearLayout)view.findViewById(R.id.ly_sh_time);
        tv_sh_time = (TextView)view.findViewById(R.id.tv_sh_time);
        ly_sh_per = (LinearLayout)view.findViewById(R.id.ly_sh_per);
        tv_sh_per = (TextView)view.findViewById(R.id.tv_sh_per);
        ly_order_time = (LinearLayout)view.findViewById(R.id.ly_order_time);
        tv_order_time = (TextView)view.findViewById(R.id.tv_order_time);
        ly_order_per = (LinearLayout)view.findViewById(R.id.ly_order_per);
        tv_order_per = (TextView)view.findViewById(R.id.tv_order_per);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {

        // Login info is read once here; each request below pulls its token from this object.
        loginInfo = activity.getLoginInfo();
        this.view = view;

        initView();


        // Before opening BaiDuFragment, the map click adds the stored coordinates and whatever
        // address text is currently on screen, then calls go() itself.
        final MenuClick menuClick = new MenuClick(activity, BaiDuFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                menuClick.addIntent("longitude",longitude);
                menuClick.addIntent("latitude",latitude);
                menuClick.addIntent("address",((TextView)view.findViewById(R.id.address)).getText().toString());
                menuClick.go();
            }

            @Override
            public void callBack() {

            }
        });
        // The map icon and the address text share one MenuClick instance.
        view.findViewById(R.id.iv_ditu).setOnClickListener(menuClick);
        view.findViewById(R.id.address).setOnClickListener(menuClick);

        final MenuClick barCodeClick = new MenuClick(activity, BarCodeFragment.class, new MenuClickListener() {
            @Override
            public void before(MenuClick menuClick) {
                Log.i(TAG, "before: 进入之前");
                // The scanner is opened with the current machine code only when camera permission
                // is already granted; otherwise permission is requested with request code 1 and
                // nothing else happens, and because onRequestPermissionsResult is empty the user
                // has to tap again after granting.
                if( ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){

                    menuClick.addIntent("code",((TextView) view.findViewById(R.id.mechanic_code)).getText().toString());
                    menuClick.go();
                }else{
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},1);
                }
            }

            @Override
            public void callBack() {

            }
        });

        view.findViewById(R.id.mechanic_code).setOnClickListener(barCodeClick);
        view.findViewById(R.id.install_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                // Required photos are checked in the order whole machine, packed, gift, exception;
                // the first missing one shows its toast and stops the submit, and the material
                // photo is never required.
                if(machine_picture == null){   //整体照
                    Toast.makeText(getActivity(),"请上传整体照片",Toast.LENGTH_LONG).show();
                    return ;
                }

                if(after_picture == null){  //包装好的照片
                    Toast.makeText(getActivity(),"请上传包装好照片",Toast.LENGTH_LONG).show();
                    return;
                }

                if(gift_picture == null){
                    Toast.makeText(getActivity(),"请上传赠品照片",Toast.LENGTH_LONG).show();
                    return;
                }
                if(exception_picture == null){ // 异常照片
                    Toast.makeText(getActivity(),"请上传正面+合拍照片",Toast.LENGTH_LONG).show();
                    return;
                }

                TextView mechanic_code = (TextView) view.findViewById(R.id.mechanic_code);
                EditText order_remark = (EditText) view.findViewById(R.id.order_remark);

                String code = mechanic_code.getText().toString();
                String remark = order_remark.getText().toString();
                // getText().toString() yields an empty string for a blank field, so a blank
                // machine code stops the submit here.
                if(code == null || "".equals(code)){
                    Toast.makeText(getActivity(),"请填写机器编码",Toast.LENGTH_LONG).show();
                    return;
                }


                // If loginInfo has no token, the first put throws, the exception is only printed,
                // and the request is still sent with an empty map.
                HashMap<String, String> map = new HashMap<>();
                try {
                    map.put("token", loginInfo.getString("token"));
                    String itemId = activity.getIntent().getStringExtra("itemId");
                    Log.i("asdassdsadasdjeguq", "onClick: "+itemId);
                    map.put("id",itemId);
                    map.put("machine_picture",machine_picture); //整机照
                    map.put("after_picture",after_picture); //包装好照
                    map.put("gift_picture",gift_picture);// 赠品照
                    map.put("mechanic_code",code); //机器编码
                    map.put("remark",remark); //备注
                    if (exception_picture!=null){
                        map.put("exception_picture",exception_picture); //异常图片
                    }
                    // The material photo key is sent only when that photo was uploaded; otherwise
                    // it is left out of the request.
                    if (material_picture !=null ){
                        map.put("material_picture",material_picture); //耗材图片
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading overlay is dismissed as the first step of the callback, before
                // parsing, so it closes even when the response is not valid JSON.
                final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);

                new HttpPostClient(getActivity(), "/mobile/returnGoods/finishOrder", new AsyncTaskResult () {
                    @Override
                    public void httpServiceResult(String result) {

                        try {
                            popupWindow.dismiss();
                            JSONObject jsonObject = new JSONObject(result);
                            // Status 1 returns result code 10001 with extra result=101 to the
                            // caller and closes the activity; any other status shows the server's
                            // msg and leaves the page open for another try.
                            if(jsonObject.getInt("status") == 1){

                                Intent intent = new Intent();
                                intent.putExtra("result",101);
                                activity.setResult(10001,intent);
                                Toast.makeText(getActivity(),"提交成功",Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }else{
                                Toast.makeText(getActivity(),jsonObject.getString("msg"),Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).execute(map);
            }
        });
        // Every slot opens a TakePictureFragment dialog, and its callBack stores the tapped view
        // in the inherited clickView field; submitPhoto's type is matched against these same five
        // view ids.
        ImageView first = (ImageView)view.findViewById(R.id.photo_first);
        ImageView second = (ImageView)view.findViewById(R.id.photo_second);
        ImageView third = (ImageView)view.findViewById(R.id.third);
        ImageView fourth = (ImageView)view.findViewById(R.id.fourth);
        ImageView five = (ImageView)view.findViewById(R.id.five);

        first.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = first;
            }
        }));

        second.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten(){
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = second;
            }
        }));

        third.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten(){
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = third;
            }
        }));

        fourth.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten(){
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = fourth;
            }
        }));

        five.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class,new DialogClickLinten(){
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.go();
            }

            @Override
            public void callBack() {
                clickView = five;
            }
        }));

        // Cached bitmaps fill the first two slots in list order, and the cache is then cleared so
        // they are not applied again; this only sets previews, so the photo id fields stay null
        // and save still needs real uploads.
        if(activity.getCache() != null){
            List<Object> imgs = activity.getCache();
            if(imgs.size() > 0){
                first.setImageBitmap((Bitmap) imgs.get(0));
            }
            if(imgs.size() > 1){
                second.setImageBitmap((Bitmap) imgs.get(1));
            }
            activity.clearCache();
        }



        // The customer, salesman and return-contact numbers each get the same handler: a non-empty
        // number opens the dialer, and an empty label does nothing.
        view.findViewById(R.id.mobile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = ((TextView) v).getText().toString();
                if(mobile !=null && !"".equals(mobile)){

                    // ACTION_DIAL only pre-fills the dialer with the number and places no call, so
                    // no call permission is involved.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.sales_mobile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = ((TextView)v).getText().toString();
                if(mobile !=null && !"".equals(mobile)){

                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.return_mobile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = ((TextView)v).getText().toString();
                if(mobile !=null && !"".equals(mobile)){

                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        // loadData is posted with a 10 ms delay rather than called directly, so it runs on a later
        // turn of the UI loop, after initPage has returned.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        },10);
    }

    @Override
    public void titleRightClick() {
        OpenDialog open = new OpenDialog(getActivity(),CancelInstallFragment.class,Gravity.CENTER,new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                try {
                    openDialog.addIntent("token",loginInfo.getString("token"));

                    openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                    openDialog.addIntent("postUrl","/mobile/returnGoods/refuseOrder");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDialog.go();
            }

            @Override
            public void callBack() {

            }
        });
        open.run();
    }

    private void initData(){

    }

    /**
     * Loads the order detail for the intent's itemId; a missing token leaves the map empty, as in
     * the save handler, and the loading overlay is closed as soon as the response arrives.
     */
    protected void loadData(){
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("token", loginInfo.getString("token"));
            map.put("id", activity.getIntent().getStringExtra("itemId"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);


        new HttpPostClient(getActivity(), "/mobile/returnGoods/view", new AsyncTaskResult () {
            @Override
            public void httpServiceResult(String result) {

                try {
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {

                        jsonObject = jsonObject.getJSONObject("data");

                        if (jsonObject != null) {
                            // For one specific department value, the four example images are
                            // swapped for alternative mipmaps; any other value, or no department
                            // key, keeps the layout's images.
                            if (jsonObject.has("department")){
                                department = jsonObject.getString("department");
                                if (department.equals("示例数码集团")){
                                    ImageView imagView = (ImageView) view.findViewById(R.id.back_imagview_1);
                                    imagView.setImageResource(R.mipmap.photo_tui_1toubixiang);
                                    ImageView imagView2 = (ImageView) view.findViewById(R.id.back_imagview_2);
                                    imagView2.setImageResource(R.mipmap.photo_tui_2dasao);
                                    ImageView imagView3 = (ImageView) view.findViewById(R.id.back_imagview_3);
                                    imagView3.setImageResource(R.mipmap.photo_tui_3fanchang);
                                    ImageView imagView4 = (ImageView) view.findViewById(R.id.back_imagview_4);
                                    imagView4.setImageResource(R.mipmap.photo_tui_4hezhao);
                                }
                            }
                            // A missing or JSON-null key clears its label to "" rather than
                            // leaving stale text behind.
                            for (int i =0;i<installModel.length;i++) {
                                Object[] objects = installModel[i];
                                TextView textview = (TextView) view.findViewById((Integer) objects[1]);
                                if(!jsonObject.isNull((String) objects[0])){
                                    if("price".equals(objects[0])){
                                        String price = jsonObject.getString("price");

                                        // Example: price "80" with special_price "20" shows "80
                                        // (特殊费用20)"; special_price must also be present, or
                                        // getString throws and the catch below ends the whole
                                        // update, leaving later rows and the coordinates unset.
                                        textview.setText(price + "  (特殊费用" + jsonObject.getString("special_price")+")");
                                    } else if("return_time".equals(objects[0])){
                                        String str = jsonObject.getString("return_time");
                                        if(str!=null){
                                            // Turns "YYYY-MM-DD hh:mm" into "YYYY年MM月DD日    hh:mm"
                                            // by replacing the first dash, the next dash, then the
                                            // first space.
                                            str = str.replaceFirst("-","年").replaceFirst("-","月").replaceFirst(" ","日    ");
                                            textview.setText(str);
                                        }
                                    } else {
                                        textview.setText(jsonObject.getString((String) objects[0]));
                                    }
                                }else{
                                    textview.setText("");
                                }

                            }

                            // The coordinates are read only after every row is filled, and a
                            // missing lng or lat throws, so they stay null.
                            longitude = jsonObject.getString("lng");
                            latitude = jsonObject.getString("lat");

                            // Once data is loaded, the order-info header and the other-info
                            // section are hidden for every order.
                            tv_order_info.setVisibility(View.GONE);
                            ly_other_info.setVisibility(View.GONE);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute(map);

    }

    @Override
    protected void submitPhoto(Bitmap bitmap, final int type) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);

        HttpPostClient httpPostClient = new HttpPostClient(this.getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {

            @Override
            public void httpServiceResult(String result) {
                try {
                    popupWindow.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {

                        // A type matching none of the five photo view ids stores nothing, although
                        // the server's msg is still shown below.
                        switch (type){
                            case R.id.photo_first: //整体照
                                machine_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.photo_second: //包装好的照片
                                after_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.third: //赠品照片
                                gift_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.fourth: //异常图片
                                exception_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                            case R.id.five: //耗材图片
                                material_picture = jsonObject.getJSONObject("data").getString("id");
                                System.gc();
                                break;
                        }

                    }
                    // msg is shown for both success and failure; a failed upload leaves the slot's
                    // previous id in place, so an earlier successful upload still counts toward
                    // save.
                    Toast.makeText(getActivity(),jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The bitmap is attached under the form name "file", next to the token parameter added
        // below.
        httpPostClient.addFile("file", bitmap);

        // If the token cannot be read it stays null, and the upload is still sent with a null
        // token value.
        String token = null;
        try {
            token = loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        httpPostClient.execute(map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            Log.i(TAG, "onActivityResult: "+requestCode);
            Log.i(TAG, "onActivityResult: "+resultCode);
            Log.i(TAG, "onActivityResult: "+data);
        try{
            int code = data.getIntExtra("code",99);
            switch (code){
                case 1: //成功
                    // An empty list returns early, which also keeps the substring below from
                    // getting an end index of -1.
                    ArrayList arrayList = data.getParcelableArrayListExtra("array");
                    if(arrayList.size()<1){
                        return;
                    }
                    ArrayList<String> returnCodes = arrayList;
                    StringBuffer sb = new StringBuffer();
                    // Example: ["A1","B2"] builds "A1,B2,", and dropping the last character gives
                    // "A1,B2".
                    for(String str : returnCodes){
                        sb.append(str+",");
                    }
                    String strs = sb.toString();
                    strs = strs.substring(0,strs.length()-1);

                    TextView mechanic_code = (TextView) view.findViewById(R.id.mechanic_code);
                    mechanic_code.setText(strs);
                    break;
                case 0: //取消
                    // mechanic_code is still in scope from case 1 because the whole switch body is
                    // one block; it is assigned again here before use.
                    mechanic_code = (TextView) view.findViewById(R.id.mechanic_code);
                    mechanic_code.setText("");
                    break;
            }

        }catch (NullPointerException e){

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

}
