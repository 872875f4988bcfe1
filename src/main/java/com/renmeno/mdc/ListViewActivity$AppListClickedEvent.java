package com.renmeno.mdc;

import android.support.v7.ck;

/**
 * Carries a callback that onEventAsync runs off the main thread.
 */
public final class ListViewActivity$AppListClickedEvent
{
	ck	callback;

	public ListViewActivity$AppListClickedEvent(ck _callback)
	{
		callback = _callback;
	}
}
