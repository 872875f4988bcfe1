/*
 * Click handler that flips the clicked view's selected state and toggles selection through the
 * call screen's call controls.
 */
package com.renmeno.mdc.voip;

import android.view.View;

final class CallBaseSelectClickListener implements View.OnClickListener {

	CallBaseSelectClickListener(CallBaseActivity callBaseActivity) {
		activity = callBaseActivity;
	}

	final CallBaseActivity activity;

	@Override
	public final void onClick(View v) {
		v.setSelected(!v.isSelected());
		activity.getCallControls().toggleSelection();
	}

}
