/*
 * EditText that reports a tap on its right-hand or end drawable to a listener and consumes that
 * touch; other touches behave as usual.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Search field whose right-hand compound drawable (the search icon) acts as a button.
 */
public class InforMationEditText extends EditText {

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    private DrawableRightListener drawableRightListener;

    public InforMationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.drawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableRightListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable right = getCompoundDrawables()[2];
            if (right == null) {
                // Index 2 is the right drawable, or the end drawable when it was set with the
                // relative API.
                right = getCompoundDrawablesRelative()[2];
            }
            // The hit zone runs from the drawable's left edge to the view's right edge: with width
            // 600, right padding 20 and a 48-pixel drawable, any x from 532 counts.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                drawableRightListener.onDrawableRightClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
