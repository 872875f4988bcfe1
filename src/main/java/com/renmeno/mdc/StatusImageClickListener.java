package com.renmeno.mdc;

import android.view.View;

/**
 * The status icon in the action bar: opens the status list of the last status shown.
 */
final class StatusImageClickListener implements View.OnClickListener
{
	final MDActivity activity;

	StatusImageClickListener(MDActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		// Nothing to list before the first status has been read from the service.
		if (this.activity.statusHolder != null)
		{
			this.activity.showStatus(this.activity.statusHolder);
		}
	}
}
