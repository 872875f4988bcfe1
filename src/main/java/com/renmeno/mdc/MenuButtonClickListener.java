package com.renmeno.mdc;

import android.content.Intent;
import android.view.View;

/**
 * The list buttons of the main screen: opens ListViewActivity with the button's list type (3
 * required apps, 4 blacklisted apps, 5 VPN profiles, 6 history).
 */
final class MenuButtonClickListener implements View.OnClickListener
{
	final MDActivity activity;
	final int action;

	MenuButtonClickListener(MDActivity activity, int action)
	{
		this.activity = activity;
		this.action = action;
	}

	public final void onClick(View view)
	{
		Intent intent = MDActivityScreens.intent(this.activity, MDActivityScreens.LIST_VIEW);
		intent.putExtra("type", this.action);
		this.activity.startActivity(intent);
	}
}
