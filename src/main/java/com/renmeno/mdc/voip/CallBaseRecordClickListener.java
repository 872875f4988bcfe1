/*
 * Click handler for the record button: it flips the view's selected state, then asks the call
 * controls to toggle recording.
 */
package com.renmeno.mdc.voip;

import android.view.View;

final class CallBaseRecordClickListener implements View.OnClickListener {
	CallBaseRecordClickListener(CallBaseActivity callBaseActivity) {
		activity = callBaseActivity;
	}
	
	final CallBaseActivity activity;

	@Override
	public final void onClick(View v) {
		v.setSelected(!v.isSelected());
		activity.getCallControls().toggleRecording();
	}
}
