/*
 * Starts the antivirus screen through MDActivityScreens.intent, which names it by class, with the
 * main screen used both to resolve the package and to launch it.
 */
package com.renmeno.mdc;

import android.view.View;

/**
 * Main screen button: opens the antivirus screen (AntiVirusActivity).
 */
final class AntiVirusClickListener implements View.OnClickListener
{
	final MDActivity activity;

	AntiVirusClickListener(MDActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		this.activity.startActivity(MDActivityScreens.intent(this.activity, MDActivityScreens.ANTIVIRUS));
	}
}
