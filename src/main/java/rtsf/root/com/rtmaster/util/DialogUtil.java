package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * Factories of BackgroundDarkPopupWindow. Each shows the window at once in anchor's window.
 */
public class DialogUtil {

    /**
     * A modal loading overlay over the whole window; it stays until dismissed.
     */
    public static BackgroundDarkPopupWindow openLoading(Activity activity, View anchor) {
        // With a null root the layout's own size is dropped; the window size given below applies.
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        BackgroundDarkPopupWindow popupWindow = new BackgroundDarkPopupWindow(activity, content,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A tap outside does not close it. Because the window is focusable and has a background,
        // Back still can.
        popupWindow.setOutsideTouchable(false);
        // anchor only supplies the window; the position comes from gravity alone, with no offset.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * layoutRes as a full-width panel placed by gravity; a tap outside closes it.
     */
    public static BackgroundDarkPopupWindow openDialogReturnWindow(BaseActivity activity, View anchor, int layoutRes, int gravity) {
        View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        BackgroundDarkPopupWindow popupWindow = new BackgroundDarkPopupWindow(activity, content,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // For example, Gravity.BOTTOM puts the panel at the bottom edge. The screen stays dimmed
        // until the caller dismisses the window.
        popupWindow.showAtLocation(anchor, gravity, 0, 0);
        return popupWindow;
    }

    /**
     * layoutRes at its own size placed by gravity; a tap outside closes it.
     */
    public static BackgroundDarkPopupWindow openDialogByContent(BaseActivity activity, View anchor, int layoutRes, int gravity) {
        View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        BackgroundDarkPopupWindow popupWindow = new BackgroundDarkPopupWindow(activity, content,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, gravity, 0, 0);
        return popupWindow;
    }
}
