/*
 * Reads, adds and removes Exchange accounts through the gate service, and leaves other account
 * kinds to ExchangeAccountManager. addAccount blocks its caller: it clears resultReceived and
 * errorCode, sends the config, then polls until onReceive records the EMAIL_EAS_CONFIG_ERROR
 * broadcast or about 60 seconds pass. The two fields are shared by every call and hold the last
 * broadcast received.
 */
package com.renmeno.android.lib.LG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.v7.ao;
import android.support.v7.AppList;
import android.support.v7.AppIterator;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.ExchangeAccountManager;
import com.renmeno.android.lib.MDGetCredentials;
import com.renmeno.clientAPI.StreamAdapter;
import com.renmeno.gateservice.CTGateExchangeConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MDLgEmailConfig extends BroadcastReceiver implements StreamAdapter {
	private LgGateServiceConnector gateService;
	private Context context;
	/**
	 * Set only by onReceive and read by the polling loop in addAccount, so both fields need
	 * cross-thread visibility.
	 */
	private AtomicBoolean resultReceived = new AtomicBoolean();
	private volatile int errorCode;

	public MDLgEmailConfig(Context context, LgGateServiceConnector service) {
		this.context = context;
		gateService = service;
		this.context.registerReceiver(this, new IntentFilter("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR"));
	}

	@Override
	public final AppList getStream() throws AppException {
		AppList list = new AppList();
        try {
            List<CTGateExchangeConfig> accounts = gateService.getGateService().getExchangeConfigs();
            // A null list from the service gives an empty result, not an error.
            if (accounts != null)
                for (CTGateExchangeConfig acc : accounts) {
                    ao item = new ao();
                    item.g = acc.emailAddress;
                    // The email address doubles as the id, the value setStream later passes to
                    // removeExchangeConfig.
                    item.a = item.g;
                    item.b = 4;
                    list.add(item);
                }
        } catch (RemoteException e) {
            Log2.error("MDLgEmailConfig.getAvailableAccounts", e);
            throw new AppException(e);
        }
		return list;
	}

	@Override
	public final void flush() {
		new ExchangeAccountManager(context, null).flush();
	}

	@Override
	public final ao addAccount(ao item) throws AppException {
		// Credentials are requested first, and the returned item, not the one passed in, supplies
		// every field below.
		item = (new MDGetCredentials()).requestCredentials(context, item, false);
		CTGateExchangeConfig cfg = new CTGateExchangeConfig();
		cfg.displayName = item.c;
		cfg.emailAddress = item.g;
		cfg.userName = item.d;
		cfg.domain = item.f != null ? item.f : null;
		cfg.serverAddress = item.h;
		cfg.password = item.e;
		// Fixed defaults: all five sync kinds on, with 30 days of calendar and 365 days of mail.
		cfg.syncMail = true;
		cfg.syncContacts = true;
		cfg.syncCalendar = true;
		cfg.syncTasks = true;
		cfg.syncNotes = true;
		cfg.peakSchedule = -1;
		cfg.offPeakSchedule = 0;
		cfg.peakDays = 0;
		cfg.offPeakDays = 0;
		cfg.roamingSync = false;
		cfg.smsSync = false;
		cfg.calendarAgeDays = 30;
		cfg.emailAgeDays = 365;
		cfg.truncationSize = 15;
		cfg.maxRetries = 10;
		cfg.retryDelay = 10;
		try {
            // Cleared before the request, so a broadcast from an earlier call does not end this
            // wait.
            resultReceived.set(false);
            errorCode = 0;
            gateService.getGateService().addExchangeConfig(cfg);
            // the result arrives via the EMAIL_EAS_CONFIG_ERROR broadcast
            for (int i = 0; i < 600 && !resultReceived.get(); i++)
                try {
                    // Up to 600 sleeps of 100 ms, about 60 seconds. An interrupt restores the flag
                    // and stops the wait, which then reports no answer unless the reply already
                    // came.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            if (!resultReceived.get())
                throw new AppException("no answer to adding exchange " + item.c);
            // Any received code other than 0 is a failure; a broadcast without an ERROR_CODE extra
            // reads as 0, a success.
            if (errorCode != 0) {
                throw new AppException("failed to add exchange " + item.c + " " + errorCode);
            }
        } catch (RemoteException e) {
            Log2.error("MDLgEmailConfig.setEmailAccount " + item.g, e);
            throw new AppException(e);
        }
		item.a = item.g;
		return item;
	}

	@Override
	public final void setStream(AppList list) throws AppException {
		// Items of kind 4 are removed by their id through the gate service; every other kind goes
		// to a local ExchangeAccountManager. A remote failure stops the loop and leaves the later
		// items in place.
		ExchangeAccountManager exchg = new ExchangeAccountManager(context, null);
		for (AppIterator iterator = list.iterator(); iterator.hasNext();) {
			ao item = (ao) iterator.next();
			if (item.b == 4) {
				try {
                    gateService.getGateService().removeExchangeConfig(item.a);
                } catch (RemoteException e) {
                    Log2.error("MDLgEmailConfig.deleteEmailAccounts " + item.a, e);
                    throw new AppException(e);
                }
			} else {
				exchg.removeAccount(item);
			}
		}

	}

	@Override
	public final int available() {
		// 28672 is 0x7000, the same three capability bits HtcEasAccountConfig adds.
		return 28672;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR")) {
			errorCode = intent.getIntExtra("ERROR_CODE", 0);
			resultReceived.set(true);
			return;
		}
	}
}
