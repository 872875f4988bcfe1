/*
 * Posts SecureContainerEvent 20004 on the default EventBus at each click; the clicked view is
 * ignored.
 */
package com.renmeno.mdc;

import de.greenrobot.event.EventBus;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener
{
	public final void onClick(View view)
	{
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20004));
	}
}
