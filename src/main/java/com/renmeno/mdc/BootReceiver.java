package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import android.support.v7.AppException;
import com.renmeno.android.lib.AppSettingsStore;
import com.renmeno.android.lib.secureROM.RenmenoHelper;

/**
 * Receiver class to auto start service after boot.
 * 
 *
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("MyDevice", "Starting service");

		//Start MDService only when no restart value is stored
		AppSettingsStore cs = new AppSettingsStore(context);
		String s = null;
		try{
			// A bm thrown by the read leaves s null, so the service is then started as if nothing
			// were stored.
			s = cs.getValue("RUN_AFTER_RESTART_STORAGE");
	    }
		catch (Exception e) {
			//do nothing
	    }
		
		// Only an absent value starts the service. Any stored value suppresses it.
		if (s == null) {
			Intent serviceIntent = new Intent(context, MDService.class);
			serviceIntent.putExtra("RUN_AFTER_RESTART", true);
			context.startService(serviceIntent);
		}
		
		// Runs on every boot, whether or not the service was started.
		RenmenoHelper.seedContacts(context);
	}
}
