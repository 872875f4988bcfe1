/*
 * Dismisses the activity's progress; PermissionDownloadThread posts it to the UI thread after each
 * download attempt.
 */
package com.renmeno.mdc;

final class PermissionDownloadUiRunnable implements Runnable
{
	final PermissionDownloadThread thread;

	PermissionDownloadUiRunnable(PermissionDownloadThread thread)
	{
		this.thread = thread;
	}

	public final void run()
	{
		this.thread.activity.dismissProgress();
	}
}
