/*
 * Connects a CTService to its remote interface. On connect it stores the interface, reads the
 * service version and, when registerPackage is set, enables the service and registers this app's
 * package; on disconnect it clears the interface.
 */
package com.renmeno.android.lib.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.Log2;

import com.renmeno.android.CTServiceStub;

final class CTServiceConnection implements ServiceConnection {
    final CTService service;
    final boolean registerPackage;

    CTServiceConnection(CTService service, boolean registerPackage) {
        this.service = service;
        this.registerPackage = registerPackage;
    }

    // called when the connection is bound
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service2) {
        // Getting the interface to talk to the service
        service.remoteService = CTServiceStub.asInterface(service2);
        Log2.info("Connected to CT service");

        // get the version of the service interface
        try {
            // The two try blocks are separate, so a failure to read the version or to enable the
            // service still lets package registration run; serviceVersion keeps its old value if
            // getVersion throws.
            service.serviceVersion = service.remoteService.getVersion();
            if (registerPackage && service.serviceVersion > 2) service.remoteService.enable();
        } catch (Exception x) {}
        try {
            if (registerPackage) service.remoteService.registerPackage(service.context.getPackageName());
        } catch (RemoteException x) {}
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // no longer connected
        service.remoteService = null;
        Log2.warn("CT Service Disconnected");
    }
}
