package com.renmeno.mdc.voip;

import android.support.v7.pa;
import android.view.View;

/**
 * When the call controls' menu is enabled the click goes to the extension; otherwise the button
 * toggles itself.
 */
final class CallBaseToggleClickListener implements View.OnClickListener {
	CallBaseToggleClickListener(CallBaseActivity callBaseActivity, pa extension) {
		activity = callBaseActivity;
		listener = extension;
	}

	final CallBaseActivity activity;

	final pa listener;

	@Override
	public final void onClick(View v) {
		// With the menu enabled the button's selected state is left unchanged.
		if (activity.getCallControls().isMenuEnabled()) {
			listener.b(v);
		} else {
			v.setSelected(!v.isSelected());
			activity.getCallControls().toggle();
		}
	}
}
