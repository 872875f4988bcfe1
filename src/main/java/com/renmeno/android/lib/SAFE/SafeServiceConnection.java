/*
 * Receives bind callbacks for the SAFE service, writes the result into the owning
 * SafeServiceConnector's service and connected fields, then wakes every thread waiting on that
 * connector in getService.
 */
package com.renmeno.android.lib.SAFE;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.Log2;

import com.renmeno.safeservice.CTSafeServiceStub;

final class SafeServiceConnection
  implements ServiceConnection    
{
    private final SafeServiceConnector owner;
    SafeServiceConnection(SafeServiceConnector connector)
    {
        owner = connector;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // service is written before the volatile connected flag, so a thread that reads connected
        // as true also sees the new proxy.
        owner.service = CTSafeServiceStub.asInterface(binder);
		owner.connected = true;
		Log2.info("Connected to SAFE service");
		
		synchronized (owner) {
			owner.notifyAll();
		}
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {    	
		owner.service = null;
		owner.connected = false;
		Log2.warn("CT Service Disconnected");
		
		synchronized (owner) {
			// Waiters are woken on disconnect as well; they wait on until the service connects again.
			owner.notifyAll();
		}
    }
}
