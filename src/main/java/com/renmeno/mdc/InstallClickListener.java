/*
 * On click, installs the APK at the activity's downloadPath. It uses MDService.companionInstaller
 * when set, otherwise a new AppManager on the application context. An AppException from either
 * step is dropped with no feedback.
 */
package com.renmeno.mdc;

import android.support.v7.AppException;
import android.view.View;

import com.renmeno.android.lib.AppManager;

final class InstallClickListener implements View.OnClickListener
{
	final CTServiceInstallActivity activity;

	InstallClickListener(CTServiceInstallActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		try
		{
			// the vendor's app manager when a vendor companion asked for the install (MDService.start)
			AppManager appMgr = MDService.companionInstaller != null ? MDService.companionInstaller
					: new AppManager(this.activity.getApplicationContext(), null, null, null, null);
			appMgr.installApp(this.activity.downloadPath, null, null, 0, null);
		}
		catch (AppException ex)
		{
		}
	}
}
