/*
 * Forwards a popup menu item's id to handleMenuItem and returns its result, which tells the
 * PopupMenu whether the click was consumed.
 */
package com.renmeno.mdc;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
	final CTActionbarActivity activity;

	PopupMenuItemClickListener(CTActionbarActivity activity)
	{
		this.activity = activity;
	}

	public final boolean onMenuItemClick(MenuItem item)
	{
		return this.activity.handleMenuItem(item.getItemId());
	}
}
