package com.renmeno.mdc;

import android.view.View;

import com.renmeno.android.lib.common.ACTPushNotification;

/**
 * Reconnect of the push info dialog (debug builds): drops the push connection, which then
 * reconnects, and shows the push info again.
 */
final class ReconnectClickListener implements View.OnClickListener
{
	final MDActivity activity;
	final ACTPushNotification push;
	final int menuId;

	ReconnectClickListener(MDActivity activity, ACTPushNotification push, int menuId)
	{
		this.activity = activity;
		this.push = push;
		this.menuId = menuId;
	}

	public final void onClick(View view)
	{
		this.push.debugDisconnect();
		this.activity.handleMenuItem(this.menuId);
	}
}
