package com.ixtalin.merchants.ui.toolview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtalin.merchants.R;

/**
 * An EditText with a clear icon (R.drawable.ic_close) at its right end. The icon shows while the
 * field has focus and holds text; touching it empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * 删除图标
     */
    private Drawable clearDrawable;
    private boolean clearShown = false;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_close);
        if (clearDrawable != null) {
            // Sized from the text, so the icon matches the field whatever the picture's size.
            int size = Math.round(getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor sets the text before init() has run; clearDrawable is null then.
        updateClearIcon();
    }

    /**
     * Shows the icon while the field is focused and not empty, and hides it otherwise.
     * The other compound drawables are kept.
     */
    private void updateClearIcon() {
        if (clearDrawable == null) {
            return;
        }
        boolean show = isFocused() && length() > 0;
        if (show == clearShown) {
            return;
        }
        clearShown = show;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearShown && event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            // The icon lies between the right padding and the right edge of the text area.
            boolean onIcon = x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
