/*
 * Lets the user attach a photo as proof and confirm a cash payment for a work item. Tapping the
 * picture opens a dialog built on TakePictureFragment. A choice of 1 or 2 from request code 10001
 * requests the camera permission if needed and starts CameraUtil.openCamera or openPic. Later
 * results crop, decode, process and upload the image, and the returned id is kept in photoId. On a
 * successful submit, the detail-check activity is finished, the home screen's install-info
 * fragment is refreshed, and this screen closes.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.Manifest;
import android.app.Activity;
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

public class UpdateBankFragment extends BaseFragment {
    /**
     * Target URI for the picture; it is set before openCamera or openPic starts and read back when
     * request codes 1, 10 or 203 return, so it must keep its value across those steps.
     */
    private Uri imagePath = null;

    private ImageView imageView;
    /**
     * Root view, kept so the loading popups opened from later callbacks have an anchor.
     */
    private View view;
    /**
     * Server id of the uploaded proof image, null until an upload reports status 1; a later failed
     * upload leaves an earlier id in place.
     */
    private String photoId;

    public UpdateBankFragment() {
        super(R.layout.update_bank_money);
    }

    @Override
    protected void initPage(View rootView, Bundle savedInstanceState) {
        view = rootView;
        TextView viewById = (TextView) rootView.findViewById(R.id.myremain_value);
        // Shows the value passed in the launch intent under orderValue.
        viewById.setText(activity.getIntent().getStringExtra("orderValue"));

        rootView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the submit until an upload has produced an id; the toast asks the user to
                // upload the handwritten proof.
                if (photoId == null || "".equals(photoId)) {
                    Toast.makeText(getActivity(), "请上传手写凭证",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                HashMap<String, String> map = new HashMap<>();
                try {
                    map.put("token", activity.getLoginInfo().getString("token"));
                    map.put("proof_picture", photoId);
                    // The item id comes from the launch intent, while the token is read from the
                    // stored login info.
                    map.put("id",activity.getIntent().getStringExtra("itemId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new HttpPostClient(getActivity(), "/mobile/workSheet/payByCash", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("status");
                            if (status == 1) {
                                Toast.makeText(getActivity(), "核对成功",
                                        Toast.LENGTH_LONG).show();
                                // ActivityCache looks up the detail-check screen by the fragment's
                                // simple class name, and finishes it only if it is still cached.
                                BaseActivity activity1 = ActivityCache.getActivityByFragment(UpdateDetailCheckFragment.class.getSimpleName());
                                if (null != activity1) {
                                    activity1.finish();
                                }
                                // The home activity's fragment2 slot is cast to
                                // InstallInfoFragment and refreshed before this screen closes.
                                HomeActivity activity = (HomeActivity) ActivityCache.getActivityByName(HomeActivity.class.getSimpleName());
                                InstallInfoFragment fragment2 = (InstallInfoFragment) activity.getFragmentManager().findFragmentById(R.id.fragment2);
                                fragment2.fresh();
                                // Qualified because the local variable named activity above
                                // shadows the fragment's activity field.
                                UpdateBankFragment.this.activity.finish();
                            } else {
                                String msg = json.getString("msg");
                                Toast.makeText(getActivity(), msg,
                                        Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(map);
            }
        });
        imageView = (ImageView) rootView.findViewById(R.id.uploadPic);
        // onActivityResult reads the choice from this dialog as a result extra under request code
        // 10001.
        imageView.setOnClickListener(new OpenDialog(getActivity(), TakePictureFragment.class));


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are dispatched by value: 10001 carries a choice in its result extra, 1 and
        // 103 lead to cropping, and 10 and 203 deliver the image to upload.
        switch (requestCode) {
            case 10001:
                // An empty result has no extra to read, so nothing happens.
                if(data==null)
                    return;
                int res = data.getIntExtra("result", 0);
                switch (res) {
                    case 1:
                        // When the permission is missing, the request is made and
                        // onRequestPermissionsResult continues with the same id, so 1 and 2 must
                        // match the cases there.
                        // Both camera and gallery use the same cache file, so a later pick
                        // overwrites the previous photo.
                        imagePath = FileUtil.getCacheUri(activity, "rtpic.jpg");
                        if (requestCameraPermission(1)) {
                            CameraUtil.openCamera(activity, imagePath);
                        }
                        break;
                    case 2:
                        imagePath = FileUtil.getCacheUri(activity, "rtpic.jpg");
                        if (requestCameraPermission(2)) {
                            CameraUtil.openPic(activity, imagePath);
                        }
                        break;
                    // A choice of 101 is passed up: the host activity receives result code 10001
                    // with the same extra, then closes.
                    case 101:
                        Intent intent = new Intent();
                        intent.putExtra("result", 101);
                        activity.setResult(10001, intent);
                        activity.finish();
                        break;
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Crops the picture at imagePath, the URI given to openCamera or openPic.
                    CameraUtil.cropImage(activity, imagePath);
                }
                break;
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    // Here the crop source is the URI returned in the result intent instead of
                    // imagePath.
                    CameraUtil.cropImage(activity, data.getData());
                }
                break;
            case 10:
            case 203:
                if (resultCode == Activity.RESULT_OK) {
                    // Both codes decode the picture back from imagePath. A readable stream is then
                    // processed by ImageCondenseAsync before the upload.
                    Bitmap bitmap = null;
                    try {
                        InputStream in = activity.getContentResolver().openInputStream(imagePath);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // This loading popup covers only the processing step; submitPhoto opens
                        // its own popup for the upload.
                        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
                        new ImageCondenseAsync(new ImageAsyncTaskResult() {
                            @Override
                            public void imageAsyncTaskResult(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                                popupWindow.dismiss();
                                // The processed bitmap, not the decoded original, is both shown
                                // and uploaded.
                                submitPhoto(bitmap);
                            }
                        }).execute(bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * Uploads the bitmap under the field name file along with the login token. On status 1 it
     * keeps the returned data id in photoId, and the server's msg is toasted whether the upload
     * succeeded or not.
     */
    protected void submitPhoto(Bitmap bitmap) {
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity,view);
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "/mobile/index/uploadFile", new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    // Dismissed first, so the loading popup closes even when the reply cannot be
                    // parsed.
                    popupWindow.dismiss();
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 1) {
                        photoId = json.getJSONObject("data").getString("id");
                    }
                    String msg = json.getString("msg");
                    Toast.makeText(getActivity(), msg,
                            Toast.LENGTH_LONG).show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpPostClient.addFile("file", bitmap);
        String token = null;
        try {
            token = activity.getLoginInfo().getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        httpPostClient.execute(map);


    }

    /**
     * Resumes the choice made in onActivityResult once the permission dialog answers. A denial, or
     * an empty result array when the request is interrupted, starts nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                // Only grantResults[0], the CAMERA answer, decides whether to continue.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraUtil.openCamera(activity, imagePath);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraUtil.openPic(activity, imagePath);
                }
                break;

        }
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it asks for CAMERA and
     * WRITE_EXTERNAL_STORAGE under request code id, returns false, and leaves the launch to
     * onRequestPermissionsResult.
     */
    protected boolean requestCameraPermission(int id) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
            return false;
        }
        return true;
    }
}
