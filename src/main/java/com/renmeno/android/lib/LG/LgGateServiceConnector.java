package com.renmeno.android.lib.LG;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v7.ay;
import android.support.v7.bm;

import com.renmeno.android.lib.AppManager;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.gateservice.GateService;
import com.renmeno.mdc.MDService;

public final class LgGateServiceConnector {
	private Context context;
	private ServiceConnection connection;
	GateService gateService;
	boolean bound;

	public LgGateServiceConnector(Context _context) {
		context = _context;
		connection = new LgGateServiceConnection(this);
        try {
            Intent i = new Intent("com.renmeno.gateservice.ICTGateService");
            if (context.startService(i) != null)
                context.bindService(i, connection, 1);
        } catch (Exception e) {
            ay.b((new StringBuilder()).append("connectCtService ").append(e.getMessage()).append(" ").append(e.toString()).toString());
        }
	}

	public final Context getContext() {
		return context;
	}

	// blocks until the gate service connection reports a change
	public final GateService getGateService() {
		if (!bound)
			synchronized (this) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		return gateService;
	}

	public final void registerAdmin(String admin) {
        try {
            getGateService().setAccount(admin);
            if (!CTService.getInstance().isRunning())
                MDService.start(context, new AppManager(context, null, this, null, null));
        } catch (Exception e) {
            ay.a("registerAdmin", e);
        }
	}

	public final void forceSetPassword() throws bm {
        try {
            getGateService().shutdown();
        } catch (Exception e) {
            ay.c("forceSetPassword", e);
            throw new bm(e);
        }
	}

	public final void wipeSdCard() throws bm {
        try {
            getGateService().clearCache();
        } catch (Exception e) {
            ay.c("wipeSD", e);
            throw new bm(e);
        }
	}

    public final boolean isAppAllowed(String className) throws bm {
        try {
            return getGateService().enableFeature(className, false);
        } catch (Exception e) {
            ay.c("wipeSD", e);
            throw new bm(e);
        }
    }

    public final boolean isPackageBlocked(String packageName) throws bm {
        try {
            return getGateService().isKnownNumber(packageName);
        } catch (Exception e) {
            ay.c("wipeSD", e);
            throw new bm(e);
        }
    }

}
