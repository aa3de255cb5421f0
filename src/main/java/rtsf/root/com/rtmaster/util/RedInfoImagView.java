package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Red unread-count badge drawn over a corner of another view. setBindView puts the bound view and
 * the badge into a FrameLayout that takes the bound view's place in its parent; binding the same
 * view again replaces its badge. Sizes are in dp, the text size in sp.
 */
public class RedInfoImagView extends View {
    /**
     * Identity marker for the containers made by setBindView. Tags are compared with ==, so only a
     * container tagged with this very object counts as one.
     */
    private static final Object BADGE_CONTAINER = new Object();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int badgeWidth, badgeHeight;
    private int padding;
    private int gravity = Gravity.TOP | Gravity.RIGHT;
    private String text = "";

    public RedInfoImagView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(10));
    }

    /**
     * Smallest size of the badge; it grows to fit the text.
     */
    public RedInfoImagView setBadgeLayoutParams(int width, int height) {
        badgeWidth = dp(width);
        badgeHeight = dp(height);
        requestLayout();
        return this;
    }

    public RedInfoImagView setTextSize(int size) {
        textPaint.setTextSize(sp(size));
        requestLayout();
        return this;
    }

    /**
     * Corner of the bound view that the badge sits in, e.g. Gravity.TOP | Gravity.RIGHT.
     */
    public RedInfoImagView setBadgeGravity(int gravity) {
        this.gravity = gravity;
        // The gravity applies at once only while the badge sits in a FrameLayout. Otherwise it is
        // kept for the next setBindView.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
            requestLayout();
        }
        return this;
    }

    /**
     * Room in dp between the count and the edge of the red circle.
     */
    public RedInfoImagView setBackgroundShape(int padding) {
        this.padding = dp(padding);
        requestLayout();
        return this;
    }

    /**
     * Shows count, or overflowText when count is above max.
     */
    public RedInfoImagView setBadgeText(int count, int max, String overflowText) {
        // Only a count strictly above max switches to overflowText; count == max still shows the
        // number.
        text = count > max ? overflowText : String.valueOf(count);
        // The measured width depends on the text, so a relayout is needed as well as a redraw.
        requestLayout();
        invalidate();
        return this;
    }

    public RedInfoImagView setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public RedInfoImagView setBindView(View target) {
        // Detach first, because addView throws if this view still has a parent.
        removebindView();
        // The target must already sit in a ViewGroup. A null parent fails at getTag below.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (parent.getTag() == BADGE_CONTAINER) {
            // Already bound: the new badge takes the place of any old one.
            parent.removeViews(1, parent.getChildCount() - 1);
            parent.addView(this, params);
            return this;
        }
        // Read the index and layout params before removal, so the container takes the target's
        // exact slot and size.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setTag(BADGE_CONTAINER);
        container.setClipChildren(false);
        parent.addView(container, index, targetParams);
        // The target fills the container, so the container keeps the target's size.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, params);
        return this;
    }

    /**
     * Takes the badge off the bound view.
     */
    public void removebindView() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Text line height plus padding on both sides, but never below the set minimum. With
        // ascent -9.3, descent 2.4 and padding 3, this gives ceil(11.7) + 6 = 18.
        int height = Math.max(badgeHeight, (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding);
        int width = Math.max(badgeWidth, (int) Math.ceil(textPaint.measureText(text)) + 2 * padding);
        // Width is never below height, so a short count draws as a circle and longer text as a
        // pill. For example, "1" at 6 px wide gives 6 + 6 = 12, which becomes 18 x 18.
        setMeasuredDimension(Math.max(width, height), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as corner radius gives fully round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the glyphs vertically; ascent is negative. With height 18, ascent -9.3 and
        // descent 2.4, the baseline is 9 + 3.45 = 12.45.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }

    /**
     * Pixel sizes are rounded to whole pixels. Text size keeps the fraction.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
