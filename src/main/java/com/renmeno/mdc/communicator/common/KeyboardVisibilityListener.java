package com.renmeno.mdc.communicator.common;

/** Told when the soft keyboard's visibility changes (SoftKeyboardHandledLinearLayout reports it showing). */
public interface KeyboardVisibilityListener {
	void onVisibilityChanged();

	default void onKeyboardShown() {
		onVisibilityChanged();
	}
}
