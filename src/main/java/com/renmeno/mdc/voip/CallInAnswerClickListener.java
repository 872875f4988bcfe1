/*
 * On click, prepares the incoming-call screen for answering, then starts CallInAnswerThread so the
 * SIP work runs off the UI thread.
 */
package com.renmeno.mdc.voip;

import android.view.View;

final class CallInAnswerClickListener implements View.OnClickListener {
	CallInAnswerClickListener(CallInActivity callInActivity) {
		activity = callInActivity;
	}

	final CallInActivity activity;

	@Override
	public final void onClick(View v) {
		activity.prepareAnswer();
		new CallInAnswerThread(this).start();
	}
}
