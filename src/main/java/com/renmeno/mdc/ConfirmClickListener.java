package com.renmeno.mdc;

import android.support.v7.nw;
import android.view.View;

/**
 * Sends event 20004, the same code BooleanEventClickListener sends when its flag is true.
 */
final class ConfirmClickListener implements View.OnClickListener
{
	public final void onClick(View view)
	{
		nw.a().c(new SecureContainerHelper.SecureContainerEvent(20004));
	}
}
