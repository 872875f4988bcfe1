package com.renmeno.mdc;

import android.content.Intent;
import android.view.View;

/**
 * Ok of the "device admin disabled" notice: drops the notice and asks the main screen, by its
 * command broadcast (type 1003), to request device admin again.
 */
final class StatusOkListener implements View.OnClickListener
{
	final MDActivity activity;

	StatusOkListener(MDActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		// The receiver only requests admin while no notice is pending.
		this.activity.pendingDialog = null;
		Intent intent = new Intent("com.renmeno.mydevice.main.message");
		intent.putExtra("type", 1003);
		this.activity.sendBroadcast(intent);
	}
}
