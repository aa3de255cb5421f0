package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow that dims its activity's window to 40% while it shows. The window is restored in
 * dismiss, so a dismiss listener set by the caller does not replace it.
 */
public class BackgroundDarkPopupWindow extends PopupWindow {

    private Activity activity;

    public BackgroundDarkPopupWindow(Activity activity, View contentView, int width, int height) {
        // The true makes the window focusable, so it takes the touches and Back.
        super(contentView, width, height, true);
        this.activity = activity;
        // The transparent background is what lets outside touches and Back dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The activity is dimmed before the window appears.
        setBackgroundAlpha(0.4f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Read before super.dismiss: brightness is restored only when the window really was
        // showing, so extra dismiss calls leave it alone.
        boolean showing = isShowing();
        super.dismiss();
        if (showing) {
            setBackgroundAlpha(1f);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
