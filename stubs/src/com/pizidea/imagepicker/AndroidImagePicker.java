// Stand-in for AndroidImagePicker (com.pizidea.imagepicker), which no registry serves.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the listeners waiting for a pick, the pictures picked last and the path of the last photo
 * file handed out for the camera. pickSingle opens ImagePickerActivity, which records the chosen
 * picture and notifies the listeners.
 */
public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    private static AndroidImagePicker instance;

    private final List<OnImagePickCompleteListener> listeners = new ArrayList<OnImagePickCompleteListener>();
    private final List<ImageItem> selectedImages = new ArrayList<ImageItem>();
    private String currentPhotoPath;

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /**
     * Names a new photo file Pictures/IMG_yyyyMMdd_HHmmss.jpg in the app's external files dir,
     * makes its folder and records its path as the current photo path. The file itself is left
     * for the camera to write.
     */
    public File createImageSaveFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        currentPhotoPath = file.getAbsolutePath();
        return file;
    }

    /**
     * Hands the pictures picked since the last notice to every listener, then forgets them.
     */
    public void notifyOnImagePickComplete() {
        List<ImageItem> items = new ArrayList<ImageItem>(selectedImages);
        selectedImages.clear();
        for (OnImagePickCompleteListener listener : new ArrayList<OnImagePickCompleteListener>(listeners)) {
            listener.onImagePickComplete(items);
        }
    }

    /**
     * Opens the picker for one picture. The stand-in picker has no camera entry, so showCamera
     * is not used.
     */
    public void pickSingle(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        selectedImages.clear();
        activity.startActivity(new Intent(activity, ImagePickerActivity.class));
    }

    public void deleteOnImagePickCompleteListener(OnImagePickCompleteListener listener) {
        listeners.remove(listener);
    }

    void addSelectedImage(ImageItem item) {
        selectedImages.add(item);
    }
}
