package com.renmeno.mdc;

import android.view.View;

/**
 * Refresh of the push info dialog: shows the dialog again with the current state.
 */
final class RefreshClickListener implements View.OnClickListener
{
	final MDActivity activity;
	final int menuId;

	RefreshClickListener(MDActivity activity, int menuId)
	{
		this.activity = activity;
		this.menuId = menuId;
	}

	public final void onClick(View view)
	{
		this.activity.handleMenuItem(this.menuId);
	}
}
