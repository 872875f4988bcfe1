package com.renmeno.mdc;

import android.content.DialogInterface;

/**
 * Back or a touch outside the loading dialog: the dialog goes and the screen can be used while
 * the load finishes; a later resume no longer keeps a dialog up for it.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final SecureContainerActivity activity;

	ProgressCancelListener(SecureContainerActivity activity)
	{
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog)
	{
		activity.dialogShowing.set(false);
	}
}
