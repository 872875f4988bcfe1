/*
 * Closes the AlertDialog passed to the constructor on each click of whatever view the listener is
 * set on.
 */
package com.renmeno.mdc;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener
{
	final CTActionbarActivity activity;
	final AlertDialog dialog;

	DismissDialogClickListener(CTActionbarActivity activity, AlertDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		this.dialog.dismiss();
	}
}
