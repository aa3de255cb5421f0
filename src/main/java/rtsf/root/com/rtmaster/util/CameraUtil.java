package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the camera, the gallery and the system crop screen from an activity. The results come
 * back to that activity's onActivityResult with the request codes below.
 */
public class CameraUtil {
    /**
     * The three codes must differ from each other and from any other request code the calling
     * activity uses.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_PICTURE = 103;
    public static final int REQUEST_CROP = 10;
    /**
     * The crop output always goes to this cache file, which is where the callers read it back.
     */
    public static final String CROP_FILE = "rtpic.jpg";

    /**
     * Takes a photo into output.
     */
    public static void openCamera(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size photo to output, and the result's data
        // may be null, so callers read output.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These grants let the camera app write to a content Uri of this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Picks an image from the gallery; the picked Uri comes back as the result's data, and output
     * is where the later crop writes.
     */
    public static void openPic(Activity activity, Uri output) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // If no app handles ACTION_PICK for images, the document picker opened by GET_CONTENT is
        // used instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * Crops source into the cache file CROP_FILE.
     */
    public static void cropImage(Activity activity, Uri source) {
        Uri output = FileUtil.getCacheUri(activity, CROP_FILE);
        // This action is not in the public platform API, so it works only when an installed app
        // handles it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // The crop comes back through the output file, not as a bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // The crop app gets read access to the source and write access to the output.
        intent.setClipData(ClipData.newRawUri(CROP_FILE, output));
        // The grant flags cover the intent's data and its ClipData, which is why output was put in
        // the ClipData.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
