package com.renmeno.mdc;

import android.view.View;

/**
 * Main screen button: opens the secure container (SecureContainerActivity).
 */
final class SecureContainerClickListener implements View.OnClickListener
{
	final MDActivity activity;

	SecureContainerClickListener(MDActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		// the container screen closes without extras: its root opens with the container's title
		this.activity.startActivity(MDActivityScreens.intent(this.activity, MDActivityScreens.SECURE_CONTAINER)
				.putExtra("BROADCAST_TITLE", android.support.v7.LanguageStrings.getInstance().secureContainer));
	}
}
