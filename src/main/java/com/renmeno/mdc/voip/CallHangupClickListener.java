/*
 * Click listener that ends the call by passing every click on to its activity's hangUp.
 */
package com.renmeno.mdc.voip;

import android.view.View;

final class CallHangupClickListener implements View.OnClickListener {
	CallHangupClickListener(CallBaseActivity activity) {
		this.activity = activity;
	}

	final CallBaseActivity activity;

	@Override
	public final void onClick(View v) {
		activity.hangUp();
	}
}
