package com.renmeno.mdc;

import android.view.View;

/**
 * Passes every click, with its view, to CTActionbarActivity.access$4300.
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
		CTActionbarActivity.access$4300(this.activity, view);
	}
}
