// Stand-in for the camera part of zxing-android-embedded (com.journeyapps.barcodescanner), in the
// form of the modified copy the app was written against, which no registry serves.
package com.journeyapps.barcodescanner.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Holds the one camera the scanner uses. camera is the open camera while a CaptureManager is
 * resumed, and null otherwise or when the camera cannot be opened.
 */
public class CameraManager {

    public static Camera camera;

    /**
     * Opens the back camera with continuous focus when it has it, turning the preview by the given
     * degrees. Returns null when the camera cannot be opened.
     */
    public static Camera open(int displayOrientation) {
        close();
        try {
            camera = Camera.open();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                camera.setDisplayOrientation(displayOrientation);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            close();
        }
        return camera;
    }

    public static void close() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
