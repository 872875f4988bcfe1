package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the enterprise store when a package is added or removed, so install states are current.
 */
final class PackageChangeReceiver extends BroadcastReceiver
{
	final RecommendedActivity activity;

	PackageChangeReceiver(RecommendedActivity activity)
	{
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent)
	{
		activity.setSortMode(activity.sortMode);
	}
}
