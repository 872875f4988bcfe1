/*
 * Receives the bind callbacks for the gate service and writes the result into its
 * LgGateServiceConnector. It then wakes every thread waiting on that connector, so getGateService
 * checks bound again.
 */
package com.renmeno.android.lib.LG;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.Log2;

import com.renmeno.gateservice.CTGateServiceStub;

final class LgGateServiceConnection implements ServiceConnection {
	final LgGateServiceConnector owner;

	LgGateServiceConnection(LgGateServiceConnector lgGateServiceConnector) {
		owner = lgGateServiceConnector;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.gateService = CTGateServiceStub.asInterface(service);
		owner.bound = true;
		Log2.info("Connected to Gate service");
		// Both fields are set before notifyAll, so a woken waiter finds the new binder together
		// with the new bound value.
		synchronized (owner) {
			owner.notifyAll();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		owner.gateService = null;
		owner.bound = false;
		Log2.warn("CT Gate Service Disconnected");
		synchronized (owner) {
			owner.notifyAll();
		}
	}
}
