/*
 * EditText that draws a clear icon in its right compound drawable slot and empties its text when
 * that area is tapped. It registers itself as its own touch, focus and text listener in init and
 * keeps any external touch or focus listener in a field, calling it after or instead of its own
 * handling. Whether the right slot holds a drawable is the icon's visible state, which is shown
 * only while the field is focused and non-empty.
 */
package com.renmeno.mdc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.renmeno.mdc.tatamdm.R;

/**
 * EditText with clear button (X icon).
 * Behavior,
 * 1. x icon disappear at first, will appear after entering character.
 * 2. x icon will disappear when it lost focus.
 *
 */
public class ClearEditText extends EditText implements 
    TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {
	
	private Drawable clearIcon;
	private OnTouchListener touchListener;
	private OnFocusChangeListener focusListener;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Both setters only store the listener; the view's real listeners stay this object, set once
	 * in init, which forwards to the stored ones.
	 */
	@Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }
    
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
    	focusListener = listener; 
    }
    
    @Override
	public boolean onTouch(View view, MotionEvent event) {
    	final boolean result;
    	
		// Hit test against the icon's left edge: width 400, right padding 16 and icon width 48
		// give a threshold of 336, so a touch at x 350 hits. Every action in that area is consumed
		// and never reaches the external listener, but the text is cleared only on ACTION_UP.
		if ((getCompoundDrawables()[2] != null) && 
			(event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()))) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			result = true;
		}else{
			if (touchListener != null) {
	        	result = touchListener.onTouch(view, event);
	        }
		    else {
		    	result = false;
		    }
	    }
		
		return result;
	}
	
	@Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the icon reappears only if text is already present.
            setClearIconVisible(hasText(getText().toString()));
        }
        else {
            setClearIconVisible(false);
        }

        if (focusListener != null) {
        	focusListener.onFocusChange(view, hasFocus);
        }
    }
    
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
        int count) {
        // Only while focused, so text set while the field has no focus does not show the icon.
        if (isFocused()) {
            setClearIconVisible(hasText(s.toString()));
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
        int count) {

    }

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	private void init() {
		// A right drawable given in the layout is reused as the icon; the built-in clear drawable
		// is the fallback.
		clearIcon = getCompoundDrawables()[2];
		
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.abc_ic_clear_mtrl_alpha); 
		}
		
		// setCompoundDrawables uses the drawable's current bounds, so they must be set to the
		// intrinsic size or the icon would not be drawn at its size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		
		setClearIconVisible(false);
		
		super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
	}

    private void setClearIconVisible(boolean visible) {
    	// Drawables are replaced only when the state changes, and the left, top and bottom slots
    	// are passed back unchanged.
    	final boolean wasVisible = getCompoundDrawables()[2] != null;

        if (visible != wasVisible) {
        	final Drawable drawableRight = visible ? clearIcon : null;
            
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], 
            	drawableRight, getCompoundDrawables()[3]);
        }
    }

	private static boolean hasText(String s) {
        return ((s != null) && (s.length() > 0));
    }
}
