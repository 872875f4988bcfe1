/*
 * Click listener that ignores the clicked view and passes the activity's current clickTarget to
 * its handleClick method.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class CommunicatorActivityClickListener implements View.OnClickListener  {

	final CommunicatorActivity activity;

	CommunicatorActivityClickListener(CommunicatorActivity communicatoractivity) {
		activity = communicatoractivity;
	}

	public final void onClick(View view) {
		activity.handleClick(activity.clickTarget);
	}

}
