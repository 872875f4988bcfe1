package com.renmeno.mdc;

import android.view.View;

/**
 * The lock screen's cancel button: goes to the home screen and stops the locked app.
 */
final class GoHomeClickListener implements View.OnClickListener
{
	final AppLockActivity activity;

	GoHomeClickListener(AppLockActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		AppLockActivity.markFinishing(activity);
		activity.goHome();
		activity.killApp(activity.lockAppId);
		activity.finish();
	}
}
