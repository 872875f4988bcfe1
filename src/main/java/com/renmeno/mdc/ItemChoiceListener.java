package com.renmeno.mdc;

import android.content.DialogInterface;
import de.greenrobot.event.EventBus;

/**
 * The open-file menu of a file whose stored copy is older than the server's: item 0 downloads
 * the latest version, item 1 opens the stored one. Either posts 10005 for the entry.
 */
final class ItemChoiceListener implements DialogInterface.OnClickListener
{
	final SecureContainerActivity activity;
	final int position;

	ItemChoiceListener(SecureContainerActivity activity, int position)
	{
		this.activity = activity;
		this.position = position;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(10005, position, which == 0));
	}
}
