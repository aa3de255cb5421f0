package rtsf.root.com.rtmaster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;

/**
 * Shrinks a photo before it is shown and uploaded: the longer side is scaled down to MAX_SIDE,
 * then the JPEG quality is lowered until the data fits MAX_BYTES (or quality MIN_QUALITY is
 * reached). The result reaches the callback on the main thread.
 */
public class ImageCondenseAsync extends AsyncTask<Bitmap, Void, Bitmap> {
    private static final int MAX_SIDE = 1280;
    private static final int MAX_BYTES = 200 * 1024;
    private static final int MIN_QUALITY = 30;

    private ImageAsyncTaskResult callBack;

    public ImageCondenseAsync(ImageAsyncTaskResult callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        // A null input reaches the callback as null.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer > MAX_SIDE) {
            // Example: 4000x3000 gives scale 0.32 and 1280x960; the aspect ratio is kept.
            float scale = (float) MAX_SIDE / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Qualities tried: 90, 80, ... 30, at most seven encodes; at 30 the loop stops even if the
        // data is still over MAX_BYTES.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        // Decoded back so the shown bitmap carries the JPEG loss; its memory size depends on its
        // pixels, not on MAX_BYTES.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callBack.imageAsyncTaskResult(bitmap);
    }
}
