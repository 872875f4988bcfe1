/*
 * Deletes one row of the detail list: it broadcasts the row index and the activity's list type,
 * then removes the row from the adapter's items and refreshes.
 */
package com.renmeno.mdc.Browser;

import android.content.Intent;
import android.view.View;

final class DeleteItemListener implements android.view.View.OnClickListener {
	final int index;
	final BookmarkAdapter adapter;

	DeleteItemListener(BookmarkAdapter ba, int i) {
		adapter = ba;
		index = i;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(
				"com.renmeno.mydevice.WebBrowserActivity.message");
		intent.putExtra("type", 10003);
		intent.putExtra("BROADCAST_URL_INDEX", index);
		intent.putExtra("BROADCAST_LIST_TYPE", adapter.activity.listType);
		adapter.activity.sendBroadcast(intent);
		adapter.items.remove(index);
		// notifyDataSetChanged makes getView rebind the rows, so later rows get listeners with
		// their new, shifted positions.
		adapter.notifyDataSetChanged();
	}
}
