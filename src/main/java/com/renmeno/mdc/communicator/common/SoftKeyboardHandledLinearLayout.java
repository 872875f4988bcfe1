/*
 * LinearLayout that takes the soft keyboard to be open when a measure pass offers less height than
 * the view has now. For example, a proposed 700 against a current 1200 is reported once through
 * the listener. A back key seen before the input method clears the flag, so the next shrink is
 * reported again; no event is sent when the keyboard hides.
 */
package com.renmeno.mdc.communicator.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SoftKeyboardHandledLinearLayout extends LinearLayout {
    private KeyboardVisibilityListener listener;
    private boolean keyboardShown;

    public SoftKeyboardHandledLinearLayout(Context context) {
        super(context);
    }

    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && keyboardShown == true) {
            keyboardShown = false;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();

        // layout shrinks when the soft keyboard opens
        if (actualHeight > proposedHeight) {
            // setListener must be called before the first shrink, because the listener is called
            // here without a null check.
            if (keyboardShown == false) {
                keyboardShown = true;

                listener.onKeyboardShown();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
