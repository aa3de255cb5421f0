// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
// serves.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Holds the activity's content and a menu laid over it. The menu is shown and hidden without
 * animation, by toggle() or, in margin touch mode, by a rightward drag that starts at the left
 * edge. While it shows, the content is dimmed and a tap on it closes the menu.
 */
public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private static final int MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    private final View fadeView;
    private final FrameLayout menuFrame;
    private final View shadowView;
    private int behindOffset;
    private int touchMode = TOUCHMODE_MARGIN;
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean open;
    private boolean tracking;
    private float downX;
    private OnOpenListener onOpenListener;

    public SlidingMenu(Context context) {
        super(context);
        fadeView = new View(context);
        fadeView.setBackgroundColor(Color.BLACK);
        fadeView.setVisibility(GONE);
        fadeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(fadeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuFrame = new FrameLayout(context);
        menuFrame.setId(View.generateViewId());
        menuFrame.setClickable(true);
        menuFrame.setVisibility(GONE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        shadowView = new View(context);
        shadowView.setVisibility(GONE);
        addView(shadowView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        placeMenu();
    }

    /** Only LEFT, the mode the app sets, is laid out. */
    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowView.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadowView.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadowView.setBackgroundResource(resId);
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        fadeView.setAlpha(fadeEnabled ? fadeDegree : 0f);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        fadeView.setAlpha(fadeEnabled ? fadeDegree : 0f);
    }

    /**
     * The menu covers the width of this view less the offset.
     */
    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
        placeMenu();
    }

    /**
     * Moves the activity's content view into this layout and puts this layout in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slideStyle argument is ignored, and the content view is always the one moved; the
        // real SlidingMenu with SLIDING_WINDOW moves the window's whole decor view instead, title
        // bar included.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.onOpenListener = listener;
    }

    /**
     * Unlike the real SlidingMenu, which has OnCloseListener and OnClosedListener hooks, closing
     * calls no listener here.
     */
    public void toggle() {
        open = !open;
        int visibility = open ? VISIBLE : GONE;
        fadeView.setVisibility(visibility);
        menuFrame.setVisibility(visibility);
        shadowView.setVisibility(visibility);
        if (open && onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (open || touchMode != TOUCHMODE_MARGIN) {
            return super.onInterceptTouchEvent(ev);
        }
        float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = x < margin;
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && x - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    tracking = false;
                    toggle();
                    return true;
                }
                break;
            default:
                tracking = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Puts the menu at the left edge with the shadow on its right.
     */
    private void placeMenu() {
        LayoutParams menuParams = (LayoutParams) menuFrame.getLayoutParams();
        LayoutParams shadowParams = (LayoutParams) shadowView.getLayoutParams();
        menuParams.addRule(ALIGN_PARENT_LEFT);
        menuParams.setMargins(0, 0, behindOffset, 0);
        shadowParams.addRule(RIGHT_OF, menuFrame.getId());
        menuFrame.setLayoutParams(menuParams);
        shadowView.setLayoutParams(shadowParams);
    }
}
