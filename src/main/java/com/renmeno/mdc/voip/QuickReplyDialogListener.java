/*
 * Adapts the pre-Honeycomb AlertDialog list to handleClick: the dialog's which argument is the
 * clicked row's position, so it serves directly as the index into items.
 */
package com.renmeno.mdc.voip;

import android.content.DialogInterface;

final class QuickReplyDialogListener implements DialogInterface.OnClickListener {
	QuickReplyDialogListener(CallInQuickReplyClickListener listener0, String as[]) {
		listener = listener0;
		items = as;
	}

	final CallInQuickReplyClickListener listener;

	final String[] items;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CallInQuickReplyClickListener.handleClick(listener, which, items);
	}
}
