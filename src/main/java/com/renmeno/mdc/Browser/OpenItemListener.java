/*
 * Opens a tapped row by broadcasting its index and the activity's list type, then closes the
 * detail activity.
 */
package com.renmeno.mdc.Browser;

import android.content.Intent;
import android.view.View;

final class OpenItemListener implements android.view.View.OnClickListener {
	final int index;
	final BookmarkAdapter adapter;
	
	OpenItemListener(BookmarkAdapter ba, int i) {
		adapter = ba;
		index = i;
	}
	
	public final void onClick(View view) {
		Intent intent = new Intent(
				"com.renmeno.mydevice.WebBrowserActivity.message");
		intent.putExtra("type", 10002);
		intent.putExtra("BROADCAST_URL_INDEX", index);
		intent.putExtra("BROADCAST_LIST_TYPE", adapter.activity.listType);
		adapter.activity.sendBroadcast(intent);
		adapter.activity.finish();
	}
}
