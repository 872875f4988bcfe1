/*
 * Adapts PopupMenu item clicks to handleClick, using the item id as the index into items;
 * returning true marks the click as consumed so no other handler processes it.
 */
package com.renmeno.mdc.voip;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class QuickReplyMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	QuickReplyMenuItemListener(CallInQuickReplyClickListener listener0, String[] as) {
		listener = listener0;
		items = as;
	}

	final CallInQuickReplyClickListener listener;

	final String[] items;

	@Override
	public final boolean onMenuItemClick(MenuItem menuitem) {
		CallInQuickReplyClickListener.handleClick(listener, menuitem.getItemId(), items);
		return true;
	}
}
