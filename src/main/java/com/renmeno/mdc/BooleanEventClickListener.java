/*
 * Posts a SecureContainerEvent on the default EventBus at each click, with code 20004 when built
 * with true and 20005 otherwise.
 */
package com.renmeno.mdc;

import de.greenrobot.event.EventBus;
import android.view.View;

final class BooleanEventClickListener implements View.OnClickListener
{
	final boolean flag;

	BooleanEventClickListener(boolean checked)
	{
		this.flag = checked;
	}

	public final void onClick(View view)
	{
		int event = flag ? 20004 : 20005;
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(event));
	}
}
