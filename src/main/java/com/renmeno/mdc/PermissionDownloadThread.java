/*
 * Downloads the APK from the activity's download URL into downloadPath through an Md5Util opened
 * for writing. Whatever the outcome, it then dismisses the progress on the UI thread. On an
 * AppException it closes the Md5Util and broadcasts BROADCAST_ACTION_DOWNLOAD_FAILED, with
 * BROADCAST_EXTRA_404 telling whether the server answered 404. It then finishes the activity.
 */
package com.renmeno.mdc;

import android.content.Intent;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.common.Md5Util;
import com.renmeno.android.lib.common.PushHttpClient;
import com.renmeno.clientAPI.HttpStatusException;

final class PermissionDownloadThread extends Thread
{
	final CTServiceInstallActivity activity;

	PermissionDownloadThread(CTServiceInstallActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void run()
	{
		boolean error = false;
		boolean not_exists = false;
		Md5Util md5 = new Md5Util();

		try
		{
			PushHttpClient client = new PushHttpClient();
			md5.open(this.activity.downloadPath, "w");
			client.download(CTServiceInstallActivity.getDownloadUrl(this.activity), md5);
		}
		catch (AppException ex)
		{
			Log2.warn("Unable to download permission APK");
			error = true;
			// Only an HttpStatusException with status 404 sets the flag; a 500 or a non-HTTP
			// failure sends false.
			not_exists = ex instanceof HttpStatusException && 404 == ((HttpStatusException)ex).getStatusCode();
			try
			{
				md5.close();
			}
			catch (AppException ex2)
			{
			}
		}

		this.activity.runOnUiThread(new PermissionDownloadUiRunnable(this));
		if (!error)
			return;

		Intent intent = new Intent("BROADCAST_ACTION_DOWNLOAD_FAILED");
		intent.putExtra("BROADCAST_EXTRA_404", not_exists);
		this.activity.sendBroadcast(intent);
		this.activity.finish();
	}
}
