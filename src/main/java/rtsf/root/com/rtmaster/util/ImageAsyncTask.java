package rtsf.root.com.rtmaster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;

/**
 * Downloads the image at the given URL and hands the decoded bitmap to the callback on the main
 * thread; the bitmap is null when the download or the decoding fails.
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private ImageAsyncTaskResult callBack;

    public ImageAsyncTask(ImageAsyncTaskResult callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // execute must be given at least one URL; only the first is used.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Milliseconds: 10 s to connect, 20 s between reads; a timeout is an IOException and
            // yields null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image; HTTP error statuses
                // already throw in getInputStream.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Releases the connection on success, failure and null decoding alike.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callBack.imageAsyncTaskResult(bitmap);
    }
}
