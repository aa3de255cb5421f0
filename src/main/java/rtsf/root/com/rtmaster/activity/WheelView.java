/*
 * Shows a vertical list of labels, with the item at a fractional scroll position centred between
 * two grey lines and the other items faded by their distance from it. Touches go through a
 * GestureDetector. A drag moves position directly by pixels divided by itemHeight. A fling hands
 * off to an OverScroller that works in pixels (position × itemHeight), and computeScroll converts
 * its Y back into a position. When the finger lifts with no fling running, or when a scroller
 * animation ends, settle snaps to the nearest index with a 200 ms scroll and then reports that
 * item if it differs from reportedIndex. Touch is ignored until onSizeChanged has set itemHeight.
 */
package rtsf.root.com.rtmaster.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.listen.WheelViewOnScroll;

/**
 * Vertical wheel picker of (label, data) items. The item on the middle line is the centred one;
 * when a drag or fling comes to rest on another item, onScroll gets that item's data.
 */
public class WheelView extends View {
    /**
     * Number of rows the content height is split into; it also sets the default measured height
     * and the distance over which items fade.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * labels and items are parallel lists: index i in one belongs with index i in the other, and
     * addData and clearData keep them in step.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private WheelViewOnScroll onScroll;
    /**
     * Pixel height of one row; 0 until onSizeChanged runs, at least 1 afterwards.
     */
    private int itemHeight;
    /**
     * Scroll position in items: the item at index i is centred when position == i.
     */
    private float position;
    /**
     * Index last passed to onScroll or set by setCenterItem, or -1 for none; settle uses it so
     * that resting again on the same item reports nothing.
     */
    private int reportedIndex = -1;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap so the finger takes over from the current
                // position, and keeps a scrolling parent from taking the drag.
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so dragging up moves towards
                // higher indices; with itemHeight 60, a 30 px drag up adds 0.5.
                setPosition(position + distanceY / itemHeight);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling runs in pixel space, and velocity is negated so an upward fling raises
                // Y. With 10 items and itemHeight 60, Y stays within 0..540.
                scroller.fling(0, Math.round(position * itemHeight), 0, Math.round(-velocityY),
                        0, 0, 0, Math.max(0, items.size() - 1) * itemHeight);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /**
     * Appends without moving position or reporting anything; reportedIndex is left as it is.
     */
    public void addData(String label, Object data) {
        labels.add(label);
        items.add(data);
        invalidate();
    }

    /**
     * reportedIndex goes back to -1, so the first item settled on after refilling is reported even
     * if its index matches the old one.
     */
    public void clearData() {
        scroller.forceFinished(true);
        labels.clear();
        items.clear();
        position = 0;
        reportedIndex = -1;
        invalidate();
    }

    /**
     * Re-clamps position to the current item count; for example, position 7 with 5 items becomes
     * 4.
     */
    public void notifyDataSetChanged() {
        setPosition(position);
    }

    /**
     * Jumps without animation and marks the new index as already reported, so settle does not call
     * onScroll for it; an out-of-range index is clamped.
     */
    public void setCenterItem(int index) {
        scroller.forceFinished(true);
        setPosition(index);
        reportedIndex = getCenterIndex();
    }

    /**
     * Data of the centred item, or null when the wheel is empty.
     */
    public Object getCenterItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(getCenterIndex());
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setOnScroll(WheelViewOnScroll onScroll) {
        this.onScroll = onScroll;
    }

    /**
     * Rounds to the nearest item and clamps it; on an empty list this gives max(0, min(-1, …)) =
     * 0.
     */
    private int getCenterIndex() {
        return Math.max(0, Math.min(items.size() - 1, Math.round(position)));
    }

    private void setPosition(float newPosition) {
        // Keeps position within [0, last index]; an empty list pins it to 0.
        position = Math.max(0, Math.min(Math.max(0, items.size() - 1), newPosition));
        invalidate();
    }

    /**
     * Moves to the nearest item, or reports the centred item once the wheel rests on it.
     */
    private void settle() {
        // Compares whole pixels. With position 2.4 and itemHeight 60, target is 120 and current is
        // 144, so it scrolls −24 px over 200 ms; computeScroll calls settle again at the end, and
        // then the two are equal.
        int target = getCenterIndex() * itemHeight;
        int current = Math.round(position * itemHeight);
        if (current != target) {
            scroller.startScroll(0, current, 0, target - current, 200);
            postInvalidateOnAnimation();
            return;
        }
        // Drops any sub-pixel remainder so the centred item sits exactly on the lines.
        position = getCenterIndex();
        int index = getCenterIndex();
        if (!items.isEmpty() && index != reportedIndex) {
            reportedIndex = index;
            if (onScroll != null) {
                onScroll.onScroll(items.get(index));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while empty or not yet laid out keeps the drag code from dividing by an
        // itemHeight of 0.
        if (items.isEmpty() || itemHeight == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // settle runs here only when no fling was started; otherwise computeScroll settles once
        // the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the scroller is idle, so frames stop being
        // posted.
        if (scroller.computeScrollOffset()) {
            // Converts scroller pixels back to items; for example, Y 150 with itemHeight 60 gives
            // position 2.5.
            setPosition((float) scroller.getCurrY() / itemHeight);
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Each row gets twice the text line height, times 5 rows; a line height of 21.3 gives
        // ceil(42.6) = 43, so 215 px.
        int defaultHeight = (int) Math.ceil((metrics.descent - metrics.ascent) * 2) * VISIBLE_ITEMS;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Math.max keeps itemHeight non-zero even when the padding leaves no content height.
        itemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemHeight == 0) {
            return;
        }
        // Vertical middle of the content area, where the centred item's text is drawn.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifts the baseline so each label is centred vertically on its row's y position.
        float textOffset = -(metrics.ascent + metrics.descent) / 2;
        int color = textPaint.getColor();
        // Draws two rows each side of the centre plus one extra on each side, so rows scrolling
        // into view are already drawn. At position 3.4 this covers 0 to 7, clamped to the list.
        int first = Math.max(0, (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(labels.size() - 1, (int) Math.ceil(position) + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float distance = Math.abs(i - position);
            // Items fade out towards the top and bottom edges.
            float fade = Math.max(0f, 1f - distance / (VISIBLE_ITEMS / 2f + 1));
            // Alpha scales with distance: at distance 0 it is full, at 1 it is about 0.71 of full
            // (1 − 1/3.5), and from 3.5 on it is 0.
            textPaint.setAlpha(Math.round(Color.alpha(color) * fade));
            canvas.drawText(labels.get(i), centerX, centerY + (i - position) * itemHeight + textOffset, textPaint);
        }
        // setAlpha changed the paint's colour, so the saved colour is put back to restore its
        // alpha for the next draw and for setTextColor.
        textPaint.setColor(color);
    }
}
