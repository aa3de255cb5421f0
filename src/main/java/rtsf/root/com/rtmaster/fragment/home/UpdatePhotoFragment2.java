/*
 * Abstract fragment base that lets a user fill the last-clicked ImageView with a photo, either
 * captured by the camera or picked from the gallery. Each photo is stamped with a
 * time-and-username watermark, shown in that view, and handed to the subclass through submitPhoto.
 * onActivityResult routes by request code: 2020 and 2021 carry a button choice that opens the
 * camera (after a permission check), the gallery picker or the video screen, or finishes the host;
 * 999 returns the captured file; 10003 returns from the video screen. Gallery picks arrive in
 * onImagePickComplete, are compressed by Luban, then take the same watermark-and-submit path, so
 * clickView must be set before either flow starts. uploadFiles posts a file as multipart form data
 * and reports back through handler.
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

import com.gamerole.orcameralib.CameraActivity;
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
 * 封装的用于上传相应环节图片的类
 */

public abstract class UpdatePhotoFragment2 extends BaseFragment implements AndroidImagePicker.OnImagePickCompleteListener {
    public final String TAG = getClass().getSimpleName();
    public static String imgUrl = "";
    /**
     * Static, so the id from the last successful upload is shared by every instance of every
     * subclass until the next success overwrites it.
     */
    public static String situation_video = "";
    //用于记录用户点击的是哪个ImageView
    public ImageView clickView = null;
    /**
     * Used only in onImagePickComplete to show the picked file in clickView at the view's current
     * width, before the compressed, watermarked bitmap replaces it.
     */
    public ImgLoader presenter = new UilImgLoader();

    private File file = null;
    /**
     * Reassigned by every createWatermark call to the newly drawn copy, which is also what that
     * call returns.
     */
    public Bitmap bmp = null;            //用于添加水印
    /**
     * Replaced on every createWatermark call; kept as a field only between calls.
     */
    private Canvas canvas = null;
    private Paint paint = null;

    /**
     * Set by uploadFiles to the server's msg or to a network-failure text, and shown as a toast
     * when handler receives 10002.
     */
    private String msgContent = null;

    /**
     * The loading window opened on message 10001 and closed on 10002; the local windows opened in
     * onActivityResult and onImagePickComplete are separate objects.
     */
    BackgroundDarkPopupWindow popupWindow=null;

    /**
     * A Handler built without a looper binds to the looper of the thread that constructs the
     * fragment, so uploadFiles, which blocks on the network, reaches the UI code through messages
     * instead of touching views itself.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 10001 opens the loading window and 10002 closes it and toasts msgContent; the null
            // check lets 10002 arrive without an earlier 10001 and still show the toast.
            switch (msg.what) {
                case 10001:
                    popupWindow=  DialogUtil.openLoading(activity,getView());
                    break;
                case 10002:
                    if (popupWindow!=null) {
                        popupWindow.dismiss();
                    }
                    Toast.makeText(getActivity(),msgContent,Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    public UpdatePhotoFragment2(int layoutId) {
        super(layoutId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("请求代码" + requestCode);
        // Request codes 999 and 10003 come from activities this class starts itself, while 2020
        // and 2021 come from a screen that returns a button choice in the "result" extra.
        switch (requestCode) {
            case 999:
                // The photo path is read back from AndroidImagePicker rather than from the
                // returned intent, and resultCode is not consulted.
                ImageItem item = new ImageItem(AndroidImagePicker.getInstance().getCurrentPhotoPath(), "", -1);
                InputStream in = null;
                OutputStream out = null;
                try {
                    Log.i(TAG, "拍照路径=" + item.path);
                    // Drops everything up to and including the first slash, e.g. "/sdcard/a.jpg"
                    // becomes "sdcard/a.jpg"; a path without a slash gives indexOf -1, so the
                    // whole string is kept.
                    String tempName = item.path.substring(item.path.indexOf("/") + 1, item.path.length());
                    File file = new File(tempName);//将要保存图片的路径

                    Log.i(TAG, "onActivityResult: " + file);
                    Log.i(TAG, "onActivityResult: " + file.exists());

                    // A missing file ends the flow before any loading window is opened.
                    if (!file.exists()) {
                        return;
                    }

                    in = new FileInputStream(file);
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, getView());
                    if (bm != null) {
                        out = new FileOutputStream(file);
                        // Rewrites the file on disk as JPEG at quality 30; the in-memory bm is not
                        // changed by this, so the watermark and submitPhoto get the full decoded
                        // bitmap.
                        bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
                        // The format puts two spaces between date and time, and the username is
                        // appended right after the seconds with no separator.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                        try {
                            // Without login info the photo is shown and submitted with no
                            // watermark.
                            if (activity.getLoginInfo() != null) {
                                bm = createWatermark(bm, df.format(new Date()) + "" + activity.getLoginInfo().getString("username"));
                            }
                            clickView.setImageBitmap(bm);
                            // The view id tells the subclass which slot the photo belongs to when
                            // it uses several ImageViews.
                            submitPhoto(bm, clickView.getId());
                        } catch (JSONException e) {
                            Log.i(TAG, "onActivityResult: 错误 " + e);
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, "onActivityResult_bitmap: bitmap为null");
                    }
                    // Still reached when a JSONException is caught, because that is handled
                    // in the inner block; it is skipped only if a FileNotFoundException escapes.
                    popupWindow.dismiss();
                } catch (FileNotFoundException e) {
                    Log.i(TAG, "onActivityResult: 错误 " + e);
                    e.printStackTrace();
                } finally {
                    // Runs even after the early return for a missing file; out is closed before
                    // in, and each close failure is only printed.
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case 2021:
                if (data == null) {
                    return;
                }

                // A missing extra gives 0, which matches no case, so nothing happens.
                int buttonType2 = data.getIntExtra("result", 0);
                switch (buttonType2) {
                    case 1: {
                        Log.i(TAG, "" + Build.VERSION.SDK_INT);
                        // On Android 6.0 and later a false return means the permission dialog was
                        // raised; the action then resumes in onRequestPermissionsResult with code
                        // 1 or 2, which opens the system camera through openCamera instead of
                        // CameraActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (requestCameraPermission(1)) {
                                // "IDCardBack" here and "IDCardFront" under 2020 are the only
                                // difference between the two request codes, passed to
                                // CameraActivity as contentType.
                                openCamera2(999, "IDCardBack");
                            }
                        } else {
                            openCamera2(999, "IDCardBack");
                        }

                        break;
                    }
                    case 2: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (requestCameraPermission(2)) {
                                openPic();
                            }


                        } else {

                            openPic();
                        }
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        // The video screen's result comes back under 10003.
                        startActivityForResult(intent, 10003);

                        break;
                    }
                    //返回
                    case 101: {
                        Intent intent1 = new Intent();
                        intent1.putExtra("result", 101);
                        // Passes 101 to whoever started the host activity, with the resultCode
                        // this result arrived with, and closes it.
                        activity.setResult(resultCode, intent1);
                        activity.finish();
                        break;
                    }
                }
                break;
            case 2020:
                if (data == null) {
                    return;
                }
                int buttonType = data.getIntExtra("result", 0);
                Log.i(TAG, "onActivityResult: buttontype  " + buttonType);
                switch (buttonType) {
                    case 1: {
                        Log.i(TAG, "" + Build.VERSION.SDK_INT);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (requestCameraPermission(1)) {
                                openCamera2(999, "IDCardFront");
                            }
                        } else {
                            openCamera2(999, "IDCardFront");
                        }
                        Log.i(TAG, "进入了11111");
                        break;
                    }
                    case 2: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (requestCameraPermission(2)) {
                                openPic();
                            }
                        } else {
                            openPic();
                        }
                        Log.i(TAG, "进入了22222");
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        startActivityForResult(intent, 10003);

                        break;
                    }
                    case 101: {
                        Intent intent1 = new Intent();
                        intent1.putExtra("result", 101);
                        activity.setResult(resultCode, intent1);
                        activity.finish();
                        break;
                    }
                }
                break;
            case 10003: {
                // Only opens the loading window; it stays up until a 10002 message, which
                // uploadFiles sends.
                handler.sendEmptyMessage(10001);
                break;
            }
        }
    }

    private MultipartBody filesToMultipartBody(File files, String token) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), files);
        //FormData中的文本
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("dir", "media");
        //FormData中的图片
        builder.addFormDataPart("file", files.getName(), requestBody);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    //服务器上传图片
    public void uploadFiles(File files) {
        String token = null;
        try {
            token = UpdateDetailCheckFragment.loginInfo.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MultipartBody multipartBody = filesToMultipartBody(files, token);
        try {
            Response response = MyApp.apiService.uploadFileWithRequestBody(multipartBody).execute();
            if (response.body() != null) {
                // The body is cast to String, so the service must declare a String response; a
                // JSON reply like {"status":1,"msg":...,"data":{"id":...}} stores the id in
                // situation_video.
                if (!"".equals(response.body()) ) {

                    Log.i("文件", "=====" + ((String) response.body()).toString());
                    try {
                        JSONObject object = new JSONObject(((String) response.body()).toString());
                        int status = object.getInt("status");
                        // msg is saved before the status check, so a failure message from the
                        // server is shown too; if parsing throws, the previous msgContent is
                        // toasted instead.
                        msgContent = object.getString("msg");
                        Log.i("文件", "=====" + ((String) response.body()).toString());
                        if (status == 1) {
                            situation_video = object.getJSONObject("data").getString("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Closes the loading window; a network failure below closes it too.
            handler.sendEmptyMessage(10002);
        } catch (IOException e) {
            e.printStackTrace();
            msgContent = "网络连接失败";
            handler.sendEmptyMessage(10002);
        }
    }

    /**
     * Builds the system capture intent and only adds EXTRA_OUTPUT when a camera app resolves and
     * AndroidImagePicker creates a save file; case 999 then reads the path back from
     * AndroidImagePicker.
     */
    public void openCamera(int requestCode) {
        Log.i(TAG, "openPic: 打开机");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);
            if (photoFile != null) {
                Uri photoUri = FileUtil.getUriForFile(activity, photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
        }
        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * Launches the library CameraActivity with the save path and the contentType it should show;
     * the result returns under requestCode, which callers here always set to 999.
     */
    public void openCamera2(int requestCode, String type) {
        Log.i(TAG, "openPic: 打开机");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        File photoFile = AndroidImagePicker.getInstance().createImageSaveFile(activity);
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("outputFilePath", photoFile.getPath());
        intent.putExtra("contentType", type);
        AndroidImagePicker.getInstance().notifyOnImagePickComplete();
        startActivityForResult(intent, requestCode);
    }

    /**
     * Receives the shown bitmap, watermarked when login info exists, together with the id of
     * clickView.
     */
    protected abstract void submitPhoto(Bitmap bmp, int viewId);

    public void openPic() {
        // Registers this fragment as the listener, so the pick ends in onImagePickComplete below.
        AndroidImagePicker.getInstance().pickSingle(activity, false, this);
    }

    /**
     * 外部调用此方法打开相册
     * <p>
     * 主要解决先拍照再进入此界面选取相册位置不正确的问题
     */
    public void openPic(AndroidImagePicker.OnImagePickCompleteListener listener) {
        Log.i(TAG, "openPic: 打开册");
        AndroidImagePicker.getInstance().pickSingle(activity, false, listener);
    }

    //选择图片或者拍照后调用的接口
    @Override
    public void onImagePickComplete(final List<ImageItem> items) {
        /**
         * items:选择/拍摄的 图片 集合(正常情况第一个就是)
         */

        if (items != null && items.size() > 0) {
            Log.i(TAG, "选择了：" + items.get(0).path);
            //加载图片
            presenter.onPresentImage(clickView, items.get(0).path, clickView.getWidth());
            final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, getView());
            File file = null;
            try {
                // With a scheme given, this URI constructor needs an absolute path and quotes
                // illegal characters such as spaces before File turns it back into a path.
                file = new File(new URI("file", null, items.get(0).path, null));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "压缩前文件大小=" + file.length());
            //根据的你的文件或者文件流去压缩
            Luban.with(activity)
                    .load(file)                                   //传人要压缩的图片
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        @Override
                        public void onSuccess(File file) {
                            //压缩成功后调用，返回压缩后的图片文件
                            try {
                                Log.i(TAG, "压缩后文件大小=" + file.length());
                                // The compressed copy is decoded into memory and the stream closed
                                // before the window is dismissed and the bitmap watermarked.
                                FileInputStream in = new FileInputStream(file);
                                Bitmap bm = BitmapFactory.decodeStream(in);
                                in.close();
                                popupWindow.dismiss();
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

                                try {
                                    if (activity.getLoginInfo() != null) {
                                        bm = createWatermark(bm, df.format(new Date()) + "" + activity.getLoginInfo().getString("username"));
                                    }
                                    clickView.setImageBitmap(bm);
                                    submitPhoto(bm, clickView.getId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 压缩过程出现问题时调用
                            popupWindow.dismiss();
                        }
                    }).launch();    //启动压缩
        }
        // The listener is removed after every callback, including an empty one.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
    }

    /**
     * Only CAMERA decides the return value, but CAMERA and WRITE_EXTERNAL_STORAGE are requested
     * together, and the gallery path (code 2) asks for the camera too; true means the caller can
     * proceed at once.
     */
    protected boolean requestCameraPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * 权限管理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked, which is CAMERA because it comes first in the requested
        // array.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(999);

                }
                Log.i(TAG, "进入了1111");
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPic();
                }
                Log.i(TAG, "进入了22222");
                break;
            }
            default:
                break;
        }
    }

    //用于播放视频
    private void startVideo(File file) {
        Intent intent = new Intent();
        //设置隐式传递参数
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "rtsf.root.com.rtmaster.fileprovider", file);
            intent.setDataAndType(contentUri, "video/*");

        } else {
            Uri uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
        }
        startActivity(intent);
    }

    //创建水印,参数1：底图bitmap，参数2：水印文字
    private Bitmap createWatermark(Bitmap bitmap, String carnNum) {
        Log.i(TAG, "createWatermark: bitmap之前" + bmp);
        if (canvas != null) {
            canvas = null;
        }
        Log.i(TAG, "createWatermark: bitmap之后" + bmp);
        //此处的getWidth()和getHeight()与原图的长宽有关
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Log.i(TAG, "createWatermark: " + h);
        Log.i(TAG, "createWatermark: " + w);
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bmp);

        paint = new Paint();
        //画笔颜色为红色
        paint.setColor(getResources().getColor(R.color.colorRed));
        //字体大小;
        paint.setTextSize(100);
        //抗锯齿
        paint.setAntiAlias(true);
        //绘制image
        canvas.drawBitmap(bitmap, 0, 0, paint);
        //绘制text，前两个参数为坐标
        canvas.drawText(carnNum, (float) (w * 0.05), (float) (h * 0.99), paint);
        // 全部完成
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmp;
    }
}
