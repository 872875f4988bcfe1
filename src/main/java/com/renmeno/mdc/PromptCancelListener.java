package com.renmeno.mdc;

import android.view.View;

/**
 * The site login's cancel button: without the credentials the folder can't be listed, so the
 * screen closes (and its prompt with it).
 */
final class PromptCancelListener implements View.OnClickListener
{
	final SecureContainerActivity activity;

	PromptCancelListener(SecureContainerActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		activity.closeScreen();
	}
}
