package rtsf.root.com.rtmaster.util;

import android.content.Context;

/**
 * Screen metrics, filled in by the screen that first needs them, and unit conversion.
 */
public class DisplayUtil {

    /**
     * These are 0 until a screen sets them.
     */
    public static float density;
    public static int densityDPI;
    public static int screenWidthPx;
    public static int screenhightPx;
    public static int screenWidthDip;
    public static int screenHightDip;

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value, e.g. 100 px at density 3.0 gives 33.83, which
        // becomes 33 dip.
        return (int) (pxValue / scale + 0.5f);
    }
}
