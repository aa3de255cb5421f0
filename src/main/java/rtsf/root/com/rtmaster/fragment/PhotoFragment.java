/*
 * Lets the user take a photo or pick one from the gallery, then shows the image in
 * ShowPhotoFragment. The take button goes straight to ShowPhotoFragment with an empty path. On
 * Android M and later, the pick button first needs camera and storage permission; if either is
 * missing, it requests both with code 2 and onRequestPermissionsResult resumes the pick. A picked
 * image comes through onImagePickComplete and a camera result with code 998 through
 * onActivityResult. Both check that the file exists, cache its file URI with the activity, and
 * replace the current fragment.
 */
package rtsf.root.com.rtmaster.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.UpdatePhotoFragment;

public class PhotoFragment extends UpdatePhotoFragment implements AndroidImagePicker.OnImagePickCompleteListener{

    public PhotoFragment() {
        super(R.layout.menu_photo);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        takePicture(view);
    }

    protected void takePicture(View view){
        // On every SDK level the take button shows ShowPhotoFragment with an empty path via
        // replaceFragment1, with no permission check.
        view.findViewById(R.id.photo_take).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ShowPhotoFragment showPhotoFragment;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            showPhotoFragment = new ShowPhotoFragment("");
                        } else {
                            showPhotoFragment = new ShowPhotoFragment("");
                        }
                        ((MenuActivity) activity).replaceFragment1(showPhotoFragment);
                    }
                }
        );

        view.findViewById(R.id.photo_picture).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            // Returns false while the permission request is pending; the picker is
                            // then opened from onRequestPermissionsResult case 2 once access is
                            // granted.
                            if(requestCameraPermission(2)){
                                openPic(PhotoFragment.this);
                            }
                        } else {
                            openPic(PhotoFragment.this);
                        }
                    }
                }
        );

    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // 获取图片
        if (items != null && items.size() > 0) {
            ImageItem imageItem = items.get(0);
            // The URI is cached before the existence check, so a missing file is still cached but
            // the screen does not change.
            activity.addCache(ImageDownloader.Scheme.FILE.wrap(imageItem.path));
            File file = new File(imageItem.path);
            if(!file.exists()){
                return;
            }
            ShowPhotoFragment showPhotoFragment = new ShowPhotoFragment(imageItem.path);
            ((MenuActivity) activity).replaceFragment1(showPhotoFragment);
            // The listener is removed only after a successful switch; on a missing file or an
            // empty list it stays registered.
            AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // 998 is the code case 1 passes to openCamera; the file path is read back from the
        // picker's current photo path.
        if( requestCode == 998 ){
            // 获取返回的图片文件
            ImageItem imageItem = new ImageItem( AndroidImagePicker.getInstance().getCurrentPhotoPath(), "",-1L);
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.FILE;
            File file = new File(imageItem.path);
            // A missing file returns before caching, unlike the gallery path.
            if(!file.exists()){
                return;
            }
            activity.addCache(scheme.wrap(imageItem.path));
            ShowPhotoFragment showPhotoFragment = new ShowPhotoFragment(imageItem.path);
            // This path switches with replaceFragment, while the other two switches use
            // replaceFragment1.
            activity.replaceFragment(showPhotoFragment);
        }
    }

    /**
     * 申请权限
     */
    @Override
    protected boolean requestCameraPermission(int REQUEST_PERMISSION_CODE) {
        // CAMERA and storage are checked and requested together.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_PERMISSION_CODE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only grantResults[0], the first permission in the request, decides whether to
                // continue; a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the camera with 998, the code onActivityResult matches to read back
                    // the captured file.
                    openCamera( 998 );
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPic(this);
                }
            }
            break;
        }
    }

    /**
     * Overridden with an empty body, so nothing is submitted from this screen.
     */
    @Override
    protected void submitPhoto(Bitmap bitmap, int to) {

    }
}
