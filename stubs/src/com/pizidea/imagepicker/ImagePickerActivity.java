// Stand-in for AndroidImagePicker (com.pizidea.imagepicker), which no registry serves.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one picture through the system's ACTION_GET_CONTENT chooser. A file: result is used as it
 * is; a content: result is copied into the cache dir first. The picture goes to
 * AndroidImagePicker, which notifies its listeners. A cancelled pick notifies nobody.
 */
public class ImagePickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // For a content: pick, the item names the cache copy, so its name and date are
                // those of the copy. The real picker reads file paths from MediaStore and names
                // the original file.
                File file = toFile(data.getData());
                AndroidImagePicker picker = AndroidImagePicker.getInstance();
                picker.addSelectedImage(new ImageItem(file.getAbsolutePath(), file.getName(), file.lastModified()));
                picker.notifyOnImagePickComplete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private File toFile(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
