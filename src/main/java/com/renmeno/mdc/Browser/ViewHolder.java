/*
 * Caches one row's views so getView can reuse them from the view tag without looking them up
 * again.
 */
package com.renmeno.mdc.Browser;

import android.widget.ImageButton;
import android.widget.TextView;

final class ViewHolder {
	final BookmarkAdapter activity;
	TextView title;
	TextView url;
	ImageButton deleteButton;
	
	ViewHolder(BookmarkAdapter ba) {
		activity = ba;
	}
}
