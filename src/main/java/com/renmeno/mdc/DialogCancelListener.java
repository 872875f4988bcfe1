package com.renmeno.mdc;

import android.content.DialogInterface;

/**
 * The open-file menu's cancel button: closes the menu and leaves the list as it is.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener
{
	final SecureContainerActivity activity;

	DialogCancelListener(SecureContainerActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
