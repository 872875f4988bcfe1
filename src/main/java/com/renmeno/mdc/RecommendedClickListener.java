/*
 * A click listener holding its main screen; each tap starts a screen from the intent that
 * MDActivityScreens builds for the RECOMMENDED key.
 */
package com.renmeno.mdc;

import android.view.View;

/**
 * Main screen button: opens the enterprise store (RecommendedActivity).
 */
final class RecommendedClickListener implements View.OnClickListener
{
	final MDActivity activity;

	RecommendedClickListener(MDActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		this.activity.startActivity(MDActivityScreens.intent(this.activity, MDActivityScreens.RECOMMENDED));
	}
}
