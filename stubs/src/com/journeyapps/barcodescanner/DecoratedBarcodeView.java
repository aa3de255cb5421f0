// Stand-in for zxing-android-embedded (com.journeyapps.barcodescanner), in the form of the
// modified copy the app was written against, which no registry serves.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The area that shows the camera preview while scanning. CaptureManager draws the preview on its
 * surface.
 */
public class DecoratedBarcodeView extends FrameLayout {

    private SurfaceView surfaceView;

    public DecoratedBarcodeView(Context context) {
        super(context);
        init(context);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }
}
