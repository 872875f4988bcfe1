/*
 * Finishes the install activity when a broadcast's int extra type is 1000; other values are
 * ignored.
 */
package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class InstallCompleteReceiver extends BroadcastReceiver
{
	final CTServiceInstallActivity activity;

	InstallCompleteReceiver(CTServiceInstallActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// getInt gives 0 when the extra is missing, so such a broadcast does nothing.
		int type = bundle.getInt("type");

		switch (type)
		{
		case 1000:
			this.activity.finish();
			break;
		}
	}
}
