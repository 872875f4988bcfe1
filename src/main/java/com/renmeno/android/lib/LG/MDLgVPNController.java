/*
 * Adds and removes VPN profiles through the gate service, and turns the VPN_CONFIGURATION_RESULT
 * broadcast into a blocking result for addProfile. addProfile resets resultReceived and
 * failReason, sends the request, and polls until onReceive sets them or about 60 seconds pass.
 * removeProfile sends its request without waiting.
 */
package com.renmeno.android.lib.LG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.clientAPI.ProfileRecord;
import com.renmeno.clientAPI.XmlWriter;
import com.renmeno.gateservice.CTGateRequest;

import java.util.concurrent.atomic.AtomicBoolean;

public class MDLgVPNController extends BroadcastReceiver implements XmlWriter {
	private LgGateServiceConnector gateService;
	private AtomicBoolean resultReceived = new AtomicBoolean();
	private volatile String failReason;

	public MDLgVPNController(LgGateServiceConnector _gateService) {
		gateService = _gateService;
        gateService.getContext().registerReceiver(this, new IntentFilter("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT"));
	}

	@Override
	public final int getCapability() {
		return 1;
	}

	@Override
	public final ProfileRecord addProfile(ProfileRecord item) throws AppException {
		CTGateRequest cfg = new CTGateRequest();
		// An existing id is copied into the request; a new profile sends none.
		if (item.id != null)
			cfg.id = item.id;
		// The gate service numbers types differently: L2TP 2 becomes 1 and PPTP 1 becomes 0. Any
		// other type leaves cfg.type unset here, and the request is still sent.
		if (item.type == 2) //L2TP
		{
            cfg.type = 1;
            cfg.preSharedKey = item.presharedKey;
		} else if (item.type == 1) // PPTP
		{
            cfg.type = 0;
            cfg.encryptionEnabled = item.encryptionEnabled;
		}
		cfg.name = item.name;
		cfg.server = item.server;
		cfg.userName = item.userName;
        try {
            resultReceived.set(false);
            failReason = null;
            gateService.getGateService().addVpn(cfg);
            // the result arrives via the VPN_CONFIGURATION_RESULT broadcast
            for (int i = 0; i < 600 && !resultReceived.get(); i++)
                try {
                    // Steps of 100 ms, up to 600 of them. An interrupt restores the flag and ends
                    // the wait, which reports no answer unless the reply has already arrived.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            if (!resultReceived.get())
                throw new AppException("no answer to adding VPN " + item.name);
            // A fail reply without a failReason extra leaves failReason null and passes this
            // check.
            if (failReason != null) {
                throw new AppException("failed to add VPN " + item.name + " " + failReason);
            }

        } catch (RemoteException e) {
            Log2.error("MDLgVPNController.addProfile " + cfg.name, e);
            throw new AppException(e);
        }
		// The name becomes the id, which removeProfile later sends to removeVpn.
		item.id = cfg.name;
		return item;
	}

	@Override
	public final void removeProfile(ProfileRecord item) throws AppException {
        try {
            gateService.getGateService().removeVpn(item.id);
        } catch (RemoteException e) {
            Log2.error("MDLgVPNController.deleteProfile " + item.id, e);
            throw new AppException(e);
        }
	}

	@Override
	public final void activateProfile(ProfileRecord item, String userName, String password) {
	}

	@Override
	public final void deactivateProfile(ProfileRecord item) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT")) {
			String cmd = intent.getStringExtra("configCommand");
			// Any configResult other than "fail" counts as success, and both outcomes end the
			// wait.
			if (intent.getStringExtra("configResult").equals("fail")) {
				failReason = intent.getStringExtra("failReason");
				Log2.warn("VPN " + cmd + " failed " + failReason);
			}
			resultReceived.set(true);
			return;
		}
	}
}
