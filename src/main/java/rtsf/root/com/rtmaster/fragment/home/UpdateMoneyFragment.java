/*
 * Collects a handwritten cash-payment proof and submits it for one order. Tapping the image opens
 * TakePictureFragment, and its choice comes back with request 10001: type 1 uses the camera and
 * type 2 uses the gallery, each after a camera-permission check. Camera (1) and gallery (103)
 * results go to cropping, and the crop results (10 or 203) read imagePath, compress the bitmap,
 * display it and upload it to obtain photoId. The confirm button requires photoId and posts it
 * with the order id to payByCash. On success it closes the check activity, refreshes the list in
 * HomeActivity and finishes.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.TakePictureFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ActivityCache;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.CameraUtil;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.FileUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageCondenseAsync;
import rtsf.root.com.rtmaster.util.OpenDialog;

/**
 * 上传手写凭证
 */
public class UpdateMoneyFragment  extends BaseFragment
{
    /**
     * Keeps the root view as the anchor for the loading popups opened during compression and
     * upload.
     */
    private View view;
    /**
     * Holds the cache file rtpic.jpg, used as the camera output and later decoded after cropping.
     */
    private Uri imagePath=null;
    private ImageView imageView;
    /**
     * Set only by a successful upload (status 1); while it is null or empty, confirm shows a
     * prompt and sends nothing.
     */
    private String photoId;

    public UpdateMoneyFragment()
    {
        super(R.layout.update_money);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState)
    {
        this.view=view;
        TextView textView=(TextView)view.findViewById(R.id.myremain_value);
        // Displays the order amount passed in by the starting activity's intent.
        textView.setText(activity.getIntent().getStringExtra("orderValue"));

         view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(photoId ==null|| "".equals(photoId))
                {
                    Toast.makeText(getActivity(), "请上传手写凭证", Toast.LENGTH_LONG).show();
                    return;
                }

                HashMap<String,String> map=new HashMap<String, String>();
                try
                {
                    map.put("token",activity.getLoginInfo().getString("token"));
                    map.put("proof_picture",photoId);
                    map.put("id",activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                HttpPostClient client=new HttpPostClient(getActivity(), "/mobile/workSheet/payByCash", new AsyncTaskResult()
                {
                    @Override
                    public void httpServiceResult(String result)
                    {
                        try
                        {
                            JSONObject jsonObject=new JSONObject(result);
                            // Status 1 means the payment was recorded; any other status shows the
                            // server's msg and stays on this screen.
                            if(jsonObject.getInt("status")==1)
                            {
                                Toast.makeText(getActivity(), "核对成功", Toast.LENGTH_LONG).show();

                                //关闭核对上传
                                BaseActivity checkUpdate= ActivityCache.getActivityByFragment(UpdateDetailCheckFragment.class.getSimpleName());
                                // Closes the check-detail activity if it is still cached, then
                                // refreshes the InstallInfoFragment hosted in HomeActivity before
                                // finishing this screen.
                                if(checkUpdate!=null)
                                    checkUpdate.finish();
                                //刷新列表
                                HomeActivity activityByName = (HomeActivity)ActivityCache.getActivityByName(HomeActivity.class.getSimpleName());
                                FragmentManager fragmentManager=activityByName.getFragmentManager();
                                InstallInfoFragment fragment2=(InstallInfoFragment)fragmentManager.findFragmentById(R.id.fragment2);
                                fragment2.fresh();

                                activity.finish();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                client.execute(map);
            }
        });
        //上图片
        imageView=(ImageView)view.findViewById(R.id.uploadPic);
        imageView.setOnClickListener(new OpenDialog(getActivity(),TakePictureFragment.class));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the picture-choice dialog. A null intent returns early, and an unknown type
        // falls through the switch and does nothing.
        if(requestCode==10001)
        {
            if(data==null)return;

            int type=data.getIntExtra("result",0);//获取类型
            switch(type)
            {
                case  1://拍照上传
                    // 先设置路径，权限回调中会用到
                    imagePath= FileUtil.getCacheUri(activity,"rtpic.jpg");
                    if(requestCameraPermission(1))
                    {
                        CameraUtil.openCamera(activity,imagePath);
                    }
                    break;
                case  2://图片上传
                    imagePath= FileUtil.getCacheUri(activity,"rtpic.jpg");
                    if(requestCameraPermission(2))
                    {
                        CameraUtil.openPic(activity,imagePath);
                    }
                    break;
                // Forwards completion to the caller as result code 10001 with extra 101, which
                // list screens such as UpdateInfoListFragment treat as a signal to reload.
                case 101:
                    Intent intent=new Intent();
                    intent.putExtra("result",101);
                    activity.setResult(10001,intent);
                    activity.finish();
                    break;
            }
        }
        else if(requestCode==1)//拍照
        {
            // The camera wrote its output to imagePath, so that file is cropped.
            if(resultCode== Activity.RESULT_OK)
                CameraUtil.cropImage(activity,imagePath);
        }
        //图片上传
        else if(requestCode==103)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                // The gallery returns the picked image's URI in data, so that URI is cropped; the
                // crop callback below reads its result from imagePath.
                CameraUtil.cropImage(activity,data.getData());
            }
        }
        //裁剪回调
        else if(requestCode==10||requestCode==203)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                try
                {
                    InputStream in = activity.getContentResolver().openInputStream(imagePath);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    // This popup covers only compression; it is dismissed before submitPhoto opens
                    // its own popup for the upload.
                    BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);
                    new ImageCondenseAsync(new ImageAsyncTaskResult()
                    {
                        @Override
                        public void imageAsyncTaskResult(Bitmap result)
                        {
                            imageView.setImageBitmap(result);
                            popupWindow.dismiss();
                            // The upload starts only after the compressed bitmap is displayed, so
                            // the preview appears even if the upload later fails.
                            submitPhoto(result);
                        }
                    }).execute(bitmap);

                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传照片
     */
    protected void submitPhoto(Bitmap result)
    {
        // The popup is dismissed as the first step of the callback, so it closes even when the
        // response is not valid JSON.
        BackgroundDarkPopupWindow popupWindow=DialogUtil.openLoading(activity,view);

        HttpPostClient client=new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult()
        {
            @Override
            public void httpServiceResult(String result)
            {
                try
                {
                    popupWindow.dismiss();
                    JSONObject jsonObject=new JSONObject(result);
                    if(jsonObject.getInt("status")==1)
                    {
                        // photoId changes only on success, so a failed upload keeps any earlier
                        // id. The server message is shown in both cases.
                        photoId=jsonObject.getJSONObject("data").getString("id");
                    }
                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Sends the compressed bitmap as the multipart field "file", with the login token as the
        // only other parameter.
        client.addFile("file",result);

        String token = null;
        try
        {
            token = activity.getLoginInfo().getString("token");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("token",token);
        client.execute(hashMap);
    }

    //拍照权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request codes 1 and 2 are the type values passed to requestCameraPermission, so a grant
        // resumes the camera or gallery action using the imagePath already set. A denial does
        // nothing.
        switch (requestCode)
        {
            case 1:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    CameraUtil.openCamera(activity,imagePath);
                break;
            case 2://相册权限
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    CameraUtil.openPic(activity,imagePath);
                break;
            default:break;
        }
    }

    /**
     * 请求拍照权限
     */
    protected boolean requestCameraPermission(int type)
    {
        // Only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are requested together,
        // and the gallery path goes through the same check. Returning false means the action
        // continues in onRequestPermissionsResult instead of here.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},type);
            return false;
        }
        return true;
    }
}
