/*
 * Starts the messaging tabs through MDActivityScreens.intent by class name, with the main screen
 * used both to resolve the package and to launch.
 */
package com.renmeno.mdc;

import android.view.View;

/**
 * Main screen button: opens the messaging tabs (CommunicatorTabs).
 */
final class MessagingClickListener implements View.OnClickListener
{
	final MDActivity activity;

	MessagingClickListener(MDActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		this.activity.startActivity(MDActivityScreens.intent(this.activity, MDActivityScreens.COMMUNICATOR));
	}
}
