/*
 * Maps the chosen list-dialog row to a menu id. items holds Integer ids in row order, so choosing
 * row 2 passes items.get(2) to handleMenuItem.
 */
package com.renmeno.mdc;

import android.content.DialogInterface;

import java.util.List;

final class ListDialogClickListener implements DialogInterface.OnClickListener
{
	ListDialogClickListener(CTActionbarActivity activity, List items)
	{
		this.activity = activity;
		this.items = items;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		this.activity.handleMenuItem(((Integer)this.items.get(which)).intValue());
	}

	final CTActionbarActivity activity;
	final List items;
}
