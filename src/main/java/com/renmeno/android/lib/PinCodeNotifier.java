/*
 * Connects the lifecycle interface to the UI: requestPinCode opens the PIN screen and blocks its
 * caller until the shared ScanState instance is notified, while the other methods each broadcast
 * one action whose integer "type" extra tells receivers the event: 10000 error with message, 10001
 * delivered, 10002 sync.
 */
package com.renmeno.android.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v7.Log2;

import com.renmeno.android.lib.common.ScanState;
import com.renmeno.clientAPI.LifecycleHandle;
import com.renmeno.mdc.PinCodeActivity;

public final class PinCodeNotifier implements LifecycleHandle {
	private Context context;
	
	public PinCodeNotifier (Context ctx) {
		context = ctx;
	}
	
	@Override
	public final void requestPinCode () {
		// The wait below returns only when another thread notifies this same instance, or when the
		// thread is interrupted, which is logged; until then the caller's thread stays blocked.
		ScanState state = ScanState.getInstance ();

		// start pin code activity
		Intent intent = new Intent (context, PinCodeActivity.class);
		// NEW_TASK lets a context that is not an activity start the screen.
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity (intent);

		// wait for user interaction
		synchronized (state) { try { state.wait (); } catch (InterruptedException e) { Log2.error ("displayMsg wait", e); } }
	}
	
	@Override
	public final void showError (String error) {
		// pin code error notification
		Intent intent = new Intent ("com.renmeno.mydevice.pincode.message");
		intent.putExtra ("type", 10000);
		intent.putExtra ("error", error);
		context.sendBroadcast (intent);
	}
	
	@Override
	public final void notifyDelivered () {
		// pin code delivered notification
		Intent intent = new Intent ("com.renmeno.mydevice.pincode.message");
		intent.putExtra ("type", 10001);
		context.sendBroadcast (intent);
	}
	
	@Override
	public final void notifySync () {
		// pin code sync notification
		Intent intent = new Intent ("com.renmeno.mydevice.pincode.message");
		intent.putExtra ("type", 10002);
		context.sendBroadcast (intent);
	}
}
