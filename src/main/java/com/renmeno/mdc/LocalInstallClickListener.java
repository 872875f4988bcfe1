/*
 * Shows a progress message on click, then installs activity.filePath on a new thread so the main
 * thread is not blocked. It sends INSTALLED, or FAILED when an AppException is thrown, so
 * InstallResultReceiver ends the wait.
 */
package com.renmeno.mdc;

import android.content.Intent;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.view.View;

import com.renmeno.android.lib.AppManager;

/**
 * Safe install of the file itself: hands it to the installer off the main thread and reports the
 * result to InstallResultReceiver.
 */
final class LocalInstallClickListener implements View.OnClickListener
{
	final SafeInstallActivity activity;

	LocalInstallClickListener(SafeInstallActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		activity.showProgress(LanguageStrings.getInstance().installing);
		new Thread("safe install")
		{
			public void run()
			{
				int result = InstallResultReceiver.INSTALLED;
				try
				{
					new AppManager(activity.getApplicationContext(), null, null, null, null).installApp(activity.filePath, null, null, activity.filePath.hashCode(), null);
				}
				catch (AppException e)
				{
					Log2.error("safe install " + activity.filePath, e);
					result = InstallResultReceiver.FAILED;
				}
				// The broadcast is sent after both success and AppException, so the receiver hides
				// the progress in either case.
				activity.sendBroadcast(new Intent(InstallResultReceiver.ACTION).putExtra("type", result));
			}
		}.start();
	}
}
