/*
 * Click handler for the audio-route button: while the call controls report the menu enabled, it
 * pops up the route menu anchored on the view; otherwise it flips the view's selection and calls
 * toggle.
 */
package com.renmeno.mdc.voip;

import android.support.v7.AudioRouteMenu;
import android.view.View;

final class CallBaseToggleClickListener implements View.OnClickListener {
	CallBaseToggleClickListener(CallBaseActivity callBaseActivity, AudioRouteMenu extension) {
		activity = callBaseActivity;
		listener = extension;
	}

	final CallBaseActivity activity;

	final AudioRouteMenu listener;

	@Override
	public final void onClick(View v) {
		if (activity.getCallControls().isMenuEnabled()) {
			listener.show(v);
		} else {
			v.setSelected(!v.isSelected());
			activity.getCallControls().toggle();
		}
	}
}
