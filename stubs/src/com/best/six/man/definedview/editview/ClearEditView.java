// Stand-in for the app maker's view library (com.best.six.man.definedview), which no registry
// serves.
package com.best.six.man.definedview.editview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.best.six.man.definedview.listen.ClearEditRightClick;

/**
 * An EditText with an icon on the right. A tap on the icon goes to the ClearEditRightClick when
 * one is set, and otherwise clears the text. showError marks the field with an error background
 * and message until the text changes.
 */
public class ClearEditView extends EditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ClearEditRightClick rightClick;
    private int rightDrawableId;
    private Drawable normalBackground;
    private boolean showingError;

    public ClearEditView(Context context) {
        super(context);
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRightDrawableId(attrs);
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readRightDrawableId(attrs);
    }

    private void readRightDrawableId(AttributeSet attrs) {
        rightDrawableId = attrs.getAttributeResourceValue(ANDROID_NS, "drawableRight",
                attrs.getAttributeResourceValue(ANDROID_NS, "drawableEnd", 0));
    }

    public void setRightClick(ClearEditRightClick rightClick) {
        this.rightClick = rightClick;
    }

    /**
     * Shows the drawable as the right-hand icon and remembers its id.
     */
    public void setRightClearDrawable(int drawableId) {
        rightDrawableId = drawableId;
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = getResources().getDrawable(drawableId);
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    /**
     * The id last given to setRightClearDrawable, or the one from the layout; 0 when none.
     */
    public int getRightDrawableId() {
        return rightDrawableId;
    }

    public void showError(Drawable errorBackground, String message) {
        if (!showingError) {
            normalBackground = getBackground();
            showingError = true;
        }
        setBackground(errorBackground);
        requestFocus();
        setError(message);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (showingError) {
            showingError = false;
            setBackground(normalBackground);
            setError(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && getError() == null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            if (rightClick != null) {
                rightClick.rightClick(this);
            } else {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
