package com.renmeno.mdc;

import android.support.v7.nw;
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
		// The flag is fixed at construction: true sends 20004 and false sends 20005.
		int event = flag ? 20004 : 20005;
		nw.a().c(new SecureContainerHelper.SecureContainerEvent(event));
	}
}
