/*
 * Click handler that forwards the current call to whatever target the owning call screen reports
 * at the moment of the click.
 */
package com.renmeno.mdc.voip;

import android.view.View;

final class CallBaseForwardClickListener implements View.OnClickListener {
	CallBaseForwardClickListener(CallBaseActivity activity) {
		this.activity = activity;
	}

	final CallBaseActivity activity;

	@Override
	public final void onClick(View v) {
		this.activity.forwardTo(this.activity.getForwardTarget());
	}
}
