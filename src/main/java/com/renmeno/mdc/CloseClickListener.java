package com.renmeno.mdc;

import de.greenrobot.event.EventBus;
import android.view.View;

/**
 * The password prompt's cancel button: without the password nothing can be shown, so 20004 closes
 * every container screen.
 */
final class CloseClickListener implements View.OnClickListener
{
	public final void onClick(View view)
	{
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20004));
	}
}
