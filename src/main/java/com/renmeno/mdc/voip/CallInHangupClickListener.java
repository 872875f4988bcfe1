/*
 * Click handler that declines the incoming call through the call screen's decline method.
 */
package com.renmeno.mdc.voip;

import android.view.View;

final class CallInHangupClickListener implements View.OnClickListener {
	CallInHangupClickListener(CallInActivity callInActivity) {
		activity = callInActivity;
	}
	
	final CallInActivity activity;
	
	@Override
	public final void onClick(View v) {
		activity.decline();
	}
}
