/*
 * Binds to the gate service once, at construction, and hands its interface to the LG classes,
 * which call getGateService before each request. The binder arrives on the main thread through
 * LgGateServiceConnection, which sets gateService and bound and notifies this object.
 * getGateService waits for that notification on other threads. The helper methods forward single
 * commands and wrap failures in AppException.
 */
package com.renmeno.android.lib.LG;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.AppManager;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.gateservice.GateService;
import com.renmeno.mdc.MDService;

public final class LgGateServiceConnector {
	private Context context;
	private ServiceConnection connection;
	GateService gateService;
	/**
	 * Written by the connection callbacks and read outside the lock, hence volatile.
	 */
	volatile boolean bound;
	// false when no bind was made or it was refused: then no connection comes to wait for
	private volatile boolean binding;

	public LgGateServiceConnector(Context _context) {
		context = _context;
		connection = new LgGateServiceConnection(this);
        try {
            // On older releases the service is started first and bound only if the start found it.
            // Flag 1 is BIND_AUTO_CREATE.
            Intent i = new Intent("com.renmeno.gateservice.ICTGateService").setPackage("com.renmeno.gateservice");
            // From Android 8 (API 26) a background start is refused; there the bind alone starts it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O || context.startService(i) != null)
                binding = context.bindService(i, connection, 1);
        } catch (Exception e) {
            // A failure leaves binding false, so getGateService returns null at once instead of
            // waiting.
            Log2.error("connectCtService " + e.getMessage() + " " + e.toString());
        }
	}

	public final Context getContext() {
		return context;
	}

	// blocks until the gate service is connected (not without a bind, nor on the main thread, which delivers the connection)
	public final GateService getGateService() {
		// Without a bind, or on the main thread, this returns at once and may return null. An
		// interrupt also ends the wait with whatever value is set.
		if (!bound)
			synchronized (this) {
				try {
					while (!bound && binding && Looper.myLooper() != Looper.getMainLooper()) wait();
				} catch (InterruptedException e) {
				}
			}
		return gateService;
	}

	public final void registerAdmin(String admin) {
        try {
            getGateService().setAccount(admin);
            // After the account is set, MDService is started with an AppManager over this
            // connector, unless CTService reports it is already running.
            if (!CTService.getInstance().isRunning())
                MDService.start(context, new AppManager(context, null, this, null, null));
        } catch (Exception e) {
            Log2.error("registerAdmin", e);
        }
	}

	public final void forceSetPassword() throws AppException {
        try {
            getGateService().forceSetPassword();
        } catch (Exception e) {
            Log2.error("forceSetPassword", e);
            throw new AppException(e);
        }
	}

	public final void wipeSdCard() throws AppException {
        try {
            getGateService().wipeSdCard();
        } catch (Exception e) {
            Log2.error("wipeSD", e);
            throw new AppException(e);
        }
	}

    public final boolean installApplication(String apkFile) throws AppException {
        try {
            return getGateService().installApplication(apkFile, false);
        } catch (Exception e) {
            Log2.error("wipeSD", e);
            throw new AppException(e);
        }
    }

    public final boolean uninstallApplication(String packageName) throws AppException {
        try {
            return getGateService().uninstallApplication(packageName);
        } catch (Exception e) {
            Log2.error("wipeSD", e);
            throw new AppException(e);
        }
    }

}
