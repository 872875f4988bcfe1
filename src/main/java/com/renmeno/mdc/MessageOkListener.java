package com.renmeno.mdc;

import android.view.View;

/**
 * Ok of a message sent to the main screen: unless the sender asked to stay, the app goes back to
 * the background, where it was before the message.
 */
final class MessageOkListener implements View.OnClickListener
{
	final MDActivity activity;
	final boolean hide;

	MessageOkListener(MDActivity activity, boolean hide)
	{
		this.activity = activity;
		this.hide = hide;
	}

	public final void onClick(View view)
	{
		if (this.hide)
		{
			this.activity.moveTaskToBack(true);
		}
	}
}
