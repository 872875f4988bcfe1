package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Result of a safe install (broadcast "com.renmeno.mdc.SafeInstallActivity", extra "type"): 1000
 * installed, the screen closes; any other type ends the wait and leaves the choice open.
 */
final class InstallResultReceiver extends BroadcastReceiver
{
	static final String ACTION = "com.renmeno.mdc.SafeInstallActivity";
	static final int INSTALLED = 1000;
	static final int FAILED = 1001;

	final SafeInstallActivity activity;

	InstallResultReceiver(SafeInstallActivity activity)
	{
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent)
	{
		activity.hideProgress();
		if (intent.getIntExtra("type", 0) == INSTALLED)
			activity.finish();
	}
}
