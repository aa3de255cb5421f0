/*
 * Launches the system video-capture screen once, then copies the clip it returns into a file in
 * the app's own storage. It finishes with that file's absolute path in the "path" extra. Every
 * outcome of the matching request ends the activity, with RESULT_CANCELED when no camera app
 * exists, the capture is cancelled or returns no Uri, or the copy fails.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * Records a video with the camera app and returns RESULT_OK with the local file path in the
 * "path" extra (RESULT_CANCELED when nothing was recorded).
 */
public class VideoActivity extends BaseActivity {

    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after the activity is recreated the capture is already running,
        // and its result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The external movies folder may be unavailable, in which case the internal files
            // folder holds the copy.
            File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir == null) {
                dir = getFilesDir();
            }
            // A millisecond timestamp in the name keeps each recording in its own file, e.g.
            // video_<millis>.mp4.
            File file = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
            // The camera app hands back a content Uri; the clip is copied so the caller gets a file.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
