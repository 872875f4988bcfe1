package com.renmeno.mdc;

import android.view.View;

/**
 * Passes every click, with its view, to CTActionbarActivity.openPopupMenu.
 */
final class ActionbarClickListener implements View.OnClickListener
{
	final CTActionbarActivity activity;

	ActionbarClickListener(CTActionbarActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		CTActionbarActivity.openPopupMenu(this.activity, view);
	}
}
