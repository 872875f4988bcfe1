package com.renmeno.android.lib;

import android.support.v7.Log2;

import com.renmeno.clientAPI.ClientEventHandler;

/**
 * The listener the factory sets on the own push channel on the secure ROM, until the app sets its
 * own (SyncController does on the channel it starts): it logs the channel's events.
 */
final class GateRequest implements ClientEventHandler {
	GateRequest (SecurityServiceFactory factory) {
	}

	@Override
	public void onUnregistered (boolean own) {
		Log2.info ("push unregistered");
	}

	@Override
	public void onRegistered (String id, boolean own) {
		Log2.info ("push registered: " + id);
	}

	@Override
	public void onMessage (String message) {
		Log2.info ("push message: " + message);
	}

	@Override
	public void onRegistrationError (String error) {
		Log2.warn ("push registration error: " + error);
	}
}
