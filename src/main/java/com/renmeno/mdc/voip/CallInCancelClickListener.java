/*
 * On click, shows the cancelling state on the incoming-call screen, then starts CallInCancelThread
 * to send the controller command off the UI thread.
 */
package com.renmeno.mdc.voip;

import android.view.View;

final class CallInCancelClickListener implements View.OnClickListener {
	CallInCancelClickListener(CallInActivity callInActivity) {
		activity = callInActivity;
	}

	final CallInActivity activity;

	@Override
	public final void onClick(View v) {
		activity.showCancelling();
		new CallInCancelThread(this).start();
	}
}
