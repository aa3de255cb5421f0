// Stand-in for zxing-android-embedded (com.journeyapps.barcodescanner), in the form of the
// modified copy the app was written against, which no registry serves.
package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.camera.CameraManager;

import java.io.IOException;

/**
 * Runs the camera of a DecoratedBarcodeView with the host's lifecycle and decodes its preview
 * frames with zxing on a worker thread. Each decoded text that differs from the previous one is
 * sent to the handler as a Message with what -1 and obj the text; scanning goes on afterwards.
 */
public class CaptureManager implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int DECODE_SUCCEEDED = -1;

    private static final String SAVED_LAST_TEXT = "com.journeyapps.barcodescanner.lastText";

    private final Activity activity;
    private final Handler resultHandler;
    private final DecoratedBarcodeView barcodeView;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding;
    private boolean surfaceReady;
    private volatile boolean busy;
    private volatile String lastText;
    private int previewWidth;
    private int previewHeight;
    private int orientation;

    public CaptureManager(Activity activity, Handler handler, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.resultHandler = handler;
        this.barcodeView = barcodeView;
        barcodeView.getSurfaceHolder().addCallback(this);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    /**
     * Restores the last text sent, so a recreated screen does not report the same code again.
     */
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        // The intent is ignored; zxing-android-embedded's CaptureManager reads scan options from
        // it, such as the orientation lock, the beep and the timeout.
        if (savedInstanceState != null) {
            lastText = savedInstanceState.getString(SAVED_LAST_TEXT);
        }
    }

    public void decode() {
        decoding = true;
        if (CameraManager.camera != null) {
            CameraManager.camera.setPreviewCallback(this);
        }
    }

    public void onResume() {
        orientation = cameraOrientation();
        Camera camera = CameraManager.open(orientation);
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        if (decoding) {
            camera.setPreviewCallback(this);
        }
        startPreview();
    }

    public void onPause() {
        CameraManager.close();
    }

    public void onDestroy() {
        decoding = false;
        decodeThread.quit();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVED_LAST_TEXT, lastText);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (CameraManager.camera != null) {
            CameraManager.camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!decoding || busy || data == null) {
            return;
        }
        busy = true;
        final int width = previewWidth;
        final int height = previewHeight;
        final int rotation = orientation;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = decodeFrame(data, width, height, rotation);
                if (text != null && !text.equals(lastText)) {
                    lastText = text;
                    Message.obtain(resultHandler, DECODE_SUCCEEDED, text).sendToTarget();
                }
                busy = false;
            }
        });
    }

    private void startPreview() {
        Camera camera = CameraManager.camera;
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(barcodeView.getSurfaceHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the frame's luminance the way the preview is turned, so codes read as the user sees
     * them, and decodes it.
     */
    private String decodeFrame(byte[] data, int width, int height, int rotation) {
        byte[] luminance = data;
        int w = width;
        int h = height;
        if (rotation == 90 || rotation == 270) {
            luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (rotation == 90) {
                        luminance[x * height + (height - 1 - y)] = data[y * width + x];
                    } else {
                        luminance[(width - 1 - x) * height + y] = data[y * width + x];
                    }
                }
            }
            w = height;
            h = width;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, w, h, 0, 0, w, h, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Back cameras are mounted turned by 90 degrees, so the preview is turned by 90 less the
     * screen's rotation.
     */
    private int cameraOrientation() {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // The sensor's mounting angle is taken as a fixed 90 here, while zxing-android-embedded
        // reads it from Camera.CameraInfo.orientation. Example: a screen at ROTATION_90 gives (90
        // - 90 + 360) % 360 = 0.
        return (90 - degrees + 360) % 360;
    }
}
