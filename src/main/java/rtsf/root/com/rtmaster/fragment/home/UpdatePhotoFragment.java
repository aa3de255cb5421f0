/*
 * Fragment base for screens that fill an image slot from the camera or the gallery, with optional
 * video recording through VideoActivity. A button result under request code 10001 picks the
 * action: the camera or gallery runs after a CAMERA permission check, and a recorded video comes
 * back under 10003. A camera or gallery image is decoded, stamped with the time and username when
 * login info exists, shown in clickView and passed to the subclass's submitPhoto. uploadFiles
 * posts a file as a multipart form and reports through the handler. The handler, msgContent and
 * clickView are state shared between these steps.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.ImgLoader;
import com.pizidea.imagepicker.UilImgLoader;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rtsf.root.com.rtmaster.MyApp;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.updateapp.activity.VideoActivity;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.FileUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 上传的图片/视频
 */

public abstract class UpdatePhotoFragment extends BaseFragment implements AndroidImagePicker.OnImagePickCompleteListener{

    /**
     * Uses the runtime class, so log lines carry the concrete subclass name.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Static, so it is shared by every instance; uploadFiles sets it to data.id only when the
     * server status is 1, and nothing here clears it.
     */
    public static String situation_video = "";   //视频
    public static String imgUrl= "";
    /**
     * Both image paths call setImageBitmap and getId on this without a null check, so a subclass
     * must set it before the camera or gallery result arrives.
     */
    public ImageView clickView = null;  //点击的控件
    /**
     * Shows the picked gallery image straight away, before compression and watermarking finish.
     */
    public ImgLoader presenter = new UilImgLoader();

    private File file = null;
    /**
     * Holds the bitmap from the most recent createWatermark call; each call replaces it.
     */
    public  Bitmap bmp = null;
    private Canvas canvas = null;
    private Paint paint = null;
    /**
     * Filled by uploadFiles from the server's msg, or with a network failure text, and shown by
     * the 10002 message.
     */
    private String msgContent= null;

    /**
     * Set only by message 10001; the loading windows opened in the camera and gallery paths are
     * separate locals.
     */
    BackgroundDarkPopupWindow popupWindow = null;

    public UpdatePhotoFragment(int layid) {
        super(layid);
    }

    /**
     * A Handler with no looper argument binds to the thread that constructs the fragment, so a
     * worker thread can post these codes back to it.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

                // Sent by the video result under 10003; the window stays open until a 10002
                // message arrives.
                case 10001:

                    //打开加载框
                    popupWindow = DialogUtil.openLoading(activity,getView());
                    break;

                case 10002:

                    // Guards against 10002 arriving when 10001 never opened a window.
                    if(popupWindow!=null){

                        popupWindow.dismiss();

                    }
                    Toast.makeText(getActivity(),msgContent,Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // resultCode is not checked, so the loading window opens even when recording was
            // cancelled.
            case 10003:   //录制视频

                handler.sendEmptyMessage(10001);


                break;

            // The picker singleton remembers the output file created in openCamera, and its path
            // is read back here; resultCode is not checked.
            case 999:   //相机返回

                ImageItem imageItem = new ImageItem(AndroidImagePicker.getInstance().getCurrentPhotoPath(),"",-1);

                Log.i(TAG, "拍照路径=" + imageItem.path);

                //  压缩图片，再加载
                String mCutPath = imageItem.path.substring(imageItem.path.indexOf("/") + 1, imageItem.path.length());

                File fileBim = new File(mCutPath);

                Log.i(TAG, "onActivityResult: " + fileBim);

                Log.i(TAG, "onActivityResult: " + fileBim.exists());
                // Returns with no loading window and no submit when the file is absent.
                if(!fileBim.exists()){

                    return;
                }
                InputStream is = null;
                OutputStream os = null;

                try {
                    is = new FileInputStream(fileBim);

                    Bitmap bitmap = BitmapFactory.decodeStream(is);

                    // This local window hides the handler's popupWindow field. It is dismissed
                    // below only when decoding does not throw; a FileNotFoundException skips
                    // the dismiss.
                    final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,getView());

                    if(bitmap != null){

                        // The JPEG at quality 30 replaces the file on disk, but the bitmap that is
                        // watermarked, shown and submitted is the one decoded before compression.
                        os = new FileOutputStream(fileBim);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, os);

                        // "HH" is the 24-hour clock, and the pattern has two spaces. The username
                        // follows the time with no separator, e.g. "2020-01-05  15:04:05" plus the
                        // name.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

                        try {
                            // With no login info the image is shown and submitted without a
                            // watermark.
                            if(activity.getLoginInfo() != null){
                                bitmap = createWatermark(bitmap,simpleDateFormat.format(new Date())+activity.getLoginInfo().getString("username"));
                            }
                            clickView.setImageBitmap(bitmap);


                            // The view id tells the subclass which slot the photo belongs to.
                            submitPhoto(bitmap,clickView.getId());
                        } catch (JSONException e) {
                            Log.i(TAG, "onActivityResult: 错误 "+e);
                            e.printStackTrace();
                        }

                    }else{

                        Log.i(TAG, "onActivityResult_bitmap: bitmap为null");
                    }

                    popupWindow.dismiss();


                } catch (FileNotFoundException e) {
                    Log.i(TAG, "onActivityResult: 错误 "+e);
                    e.printStackTrace();
                }finally {
                    // Runs on every path, so both streams are flushed or closed even after a
                    // FileNotFoundException.
                    try {
                        if(os != null){
                            os.flush();
                            os.close();
                        }
                        if(is != null){
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                break;

            case 10001: //按钮返回值 => 判断拍照还是选相册再还是取消

                // Without a data intent there is no button type to read, so nothing happens.
                if(data == null){
                    return;
                }

                // The default 0 matches no case below, so a missing extra does nothing.
                int buttonType = data.getIntExtra("result", 0);
                Log.i(TAG, "onActivityResult: buttontype  "+buttonType);
                switch (buttonType){

                    case 1:  //拍照

                        Log.i(TAG, ""+ Build.VERSION.SDK_INT);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // When permission is missing this only asks for it; the camera then
                            // opens from onRequestPermissionsResult under code 1.
                            if (requestCameraPermission(1)) {
                                openCamera(999);
                            }
                        } else {
                            openCamera(999);
                        }

                        Log.i(TAG, "进入了11111");
                        break;

                    case 2:  //选择本地照片


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The gallery path also checks CAMERA, and resumes under code 2 once
                            // permission is granted.
                            if (requestCameraPermission(2)) {
                                openPic();
                            }
                        } else {
                            openPic();
                        }

                        Log.i(TAG, "进入了22222");
                        break;

                    case 3:     // 录制视频

                        startActivityForResult(new Intent(getActivity(), VideoActivity.class), 10003);
                        break;

                    // Passes result 101 back to the host activity under result code 10001, then
                    // closes it.
                    case 101:    // 返回结果并关闭页面


                        Intent intent = new Intent();
                        intent.putExtra("result",101);
                        activity.setResult(10001,intent);
                        activity.finish();

                        break;

                }

                break;

        }

    }

    //提交图片或者视频
    private MultipartBody filesToMultipartBody(File file,String token) {

        MultipartBody.Builder builder = new MultipartBody.Builder();

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

        builder.addFormDataPart("token",token); //添加图片信息的参数
        builder.addFormDataPart("dir","media"); //添加图片信息的参数

        builder.addFormDataPart("file", file.getName(), fileBody); //添加图片信息的参数

        builder.setType(MultipartBody.FORM);

        return builder.build();
    }

    //上传文件
    public void uploadFiles(File file) {

        String token = null;
        try {
            // Reads the token from UpdateDetailCheckFragment's static loginInfo; on a
            // JSONException the token stays null.
            token = UpdateDetailCheckFragment.loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MultipartBody multipartBody = filesToMultipartBody(file,token);

        try {

            // execute() is a blocking call, so uploadFiles must not run on the main thread. 10002
            // closes the loading window opened by 10001, after a network failure too.
            Response<String> response = MyApp.apiService.uploadFileWithRequestBody(multipartBody).execute();

            // A null or empty body skips parsing, but 10002 is still sent and shows whatever
            // msgContent already holds.
            if(response.body() != null && !"".equals(response.body())){

                Log.i("文件","====="+response.body().toString());

                try {
                    JSONObject responseJson = new JSONObject(response.body().toString());

                    int status = responseJson.getInt("status");
                    msgContent = responseJson.getString("msg");

                    Log.i("文件","====="+response.body().toString());

                    // Only status 1 counts as success; any other status just carries the server's
                    // msg to the toast.
                    if(status == 1){
                        situation_video = responseJson.getJSONObject("data").getString("id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            handler.sendEmptyMessage(10002);

        } catch (IOException e) {
            e.printStackTrace();
            msgContent = "网络连接失败";
            handler.sendEmptyMessage(10002);
        }

    }

    /**
     * The output file comes from the picker singleton, which is where case 999 later finds the
     * path; when no camera app resolves, the intent is still launched without EXTRA_OUTPUT.
     */
    public void openCamera(int requestCode){

        Log.i(TAG, "openPic: 打开机");

        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intentCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (intentCapture.resolveActivity(activity.getPackageManager()) != null) {

            // 创建保存图片的文件
            File imgFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);

            if (imgFile != null) {

                // 传递文件保存路径
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(activity, imgFile));
            }
        }

        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        startActivityForResult(intentCapture, requestCode);


    }


    /**
     * Launches the same capture flow as openCamera under the caller's request code.
     */
    public void openCamera2(int requestCode,String path){

        Log.i(TAG, "openPic: 打开机");

        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intentCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (intentCapture.resolveActivity(activity.getPackageManager()) != null) {

            // 创建保存图片的文件
            File imgFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);

            if (imgFile != null) {

                // 传递文件保存路径
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUriForFile(activity, imgFile));
            }
        }

        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        startActivityForResult(intentCapture, requestCode);


    }

    /**
     * Registers this fragment as the listener, so the choice arrives in onImagePickComplete.
     */
    public void openPic() {

        AndroidImagePicker.getInstance().pickSingle(activity,false,this);
    }

    /**
     * With a caller-supplied listener, this fragment's onImagePickComplete is not the callback
     * that runs for the pick.
     */
    public void openPic(AndroidImagePicker.OnImagePickCompleteListener listener) {
        Log.i(TAG, "openPic: 打开册");
        AndroidImagePicker.getInstance().pickSingle(activity,false,listener);
    }

    @Override
    public void onImagePickComplete(List<ImageItem> list) {

        // A null or empty list skips display and upload, but the listener is still removed below.
        if(list!=null && list.size()>0) {
            Log.i(TAG, "选择了：" + list.get(0).path);
            //显示图片
            presenter.onPresentImage(clickView, list.get(0).path, clickView.getWidth());

            //图片压缩
            final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,getView());
            File fileCompress = null;
            try {
                // With a scheme present, the four-argument URI constructor throws
                // URISyntaxException unless the path starts with a slash, so the picked path must
                // be absolute.
                fileCompress = new File(new URI("file", null, list.get(0).path, null));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "压缩前文件大小=" + fileCompress.length());
            // Luban compresses on its own schedule and reports through the listener. onError only
            // dismisses the loading window opened above.
            Luban.with(activity)
                    .load(fileCompress)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            try {

                                Log.i(TAG, "压缩后文件大小=" + file.length());
                                //图片压缩处理成bitemp
                                FileInputStream in = new FileInputStream(file);
                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                in.close();

                                popupWindow.dismiss();

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

                                try {
                                    if(activity.getLoginInfo() != null){
                                        bitmap = createWatermark(bitmap,simpleDateFormat.format(new Date())+activity.getLoginInfo().getString("username"));
                                    }
                                    clickView.setImageBitmap(bitmap);

                                    submitPhoto(bitmap,clickView.getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            popupWindow.dismiss();
                        }
                    }).launch();

        }

        // Removed after every callback, so each openPic call registers this fragment again.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);

    }

    //提交照片事件
    protected abstract void submitPhoto(Bitmap bitmap , int id);


    /**
     * Returns true only when CAMERA is already granted; otherwise it requests CAMERA and
     * WRITE_EXTERNAL_STORAGE under the given code and returns false.
     */
    protected boolean requestCameraPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:

                // Only the first entry, the CAMERA result, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //可以打开相机
                    openCamera(999);
                }
                Log.i(TAG, "进入了1111");

                break;

            case 2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //放这里面就是对应的打开相册了
                    openPic();
                }
                Log.i(TAG, "进入了22222");

                break;

        }
    }

    /**
     * Opens a video in an external viewer; from Android 7.0 the file goes through the app's
     * FileProvider authority, since a raw file Uri cannot be shared there.
     */
    private void startVideo(File fileVideo){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        //  判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 7.0以上通过FileProvider授予读取权限
            Uri uriForFile = FileProvider.getUriForFile(getActivity(), "rtsf.root.com.rtmaster.fileprovider", fileVideo);
            intent.setDataAndType(uriForFile, "video/*");
        }else {

            Uri uri = Uri.fromFile(fileVideo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
        }
        startActivity(intent);
    }

    //动态设置图片水印
    private Bitmap createWatermark(Bitmap bitmap,String str){

        Log.i(TAG, "createWatermark: bitmap之前"+bmp);
        if (canvas!=null){
            canvas =null;
        }
        Log.i(TAG, "createWatermark: bitmap之后"+bmp);


        //创建画布
        int w = bitmap.getWidth(),h = bitmap.getHeight();

        Log.i(TAG, "createWatermark: "+ h);
        Log.i(TAG, "createWatermark: "+ w);

        // A separate bitmap is made because the decoded source may not be mutable, and a Canvas
        // needs a mutable bitmap.
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图

        canvas = new Canvas(bmp);//在画布上绘图

        //画笔
        paint = new Paint();
        // The same paint draws the source bitmap and the text, with anti-aliasing on for both.
        paint.setColor(getResources().getColor(R.color.colorRed));
        paint.setTextSize(100);
        paint.setAntiAlias(true);//去掉锯齿

        canvas.drawBitmap(bitmap, 0, 0, paint);// 在 0，0坐标开始画入src
        canvas.drawText(str, (float) (w*0.05), (float) (h*0.99), paint);//这句是绘制文字，如果不是文字，可以换张图片


        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();


        // Returns the shared bmp field, so the next call replaces this reference.
        return bmp;
    }
}
