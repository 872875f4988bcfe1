package com.renmeno.android.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renmeno.clientAPI.ClientEventHandler;
import com.renmeno.clientAPI.PushTransport;
import com.renmeno.mdc.C2DMReceiver;

/**
 * The platform's push channel (C2DM), which the factory chooses when the device has the market
 * app and a Google account and the own channel is not forced: registration asks the platform's
 * push service, whose answers and messages C2DMReceiver hands to the listener.
 */
public final class LocationReporter implements PushTransport {
	private final Context context;
	private boolean registered;

	public LocationReporter (Context context) {
		this.context = context;
	}

	@Override
	public void setListener (ClientEventHandler listener) {
		C2DMReceiver.setClientListener (listener);
	}

	@Override
	public void register (String deviceId) {
		Intent intent = request ("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra ("sender", deviceId);
		registered = context.startService (intent) != null;
	}

	@Override
	public void unregister () {
		context.startService (request ("com.google.android.c2dm.intent.UNREGISTER"));
		registered = false;
	}

	/** a request to the platform's push service, naming this app */
	private Intent request (String action) {
		return new Intent (action).setPackage ("com.google.android.gsf")
				.putExtra ("app", PendingIntent.getBroadcast (context, 0, new Intent (), PendingIntent.FLAG_IMMUTABLE));
	}

	@Override
	public boolean isRegistered () {
		return registered;
	}

	/** the platform keeps the connection */
	@Override
	public boolean isConnected () {
		return registered;
	}

	/** 0: the platform's push service */
	@Override
	public int getTransportType () {
		return 0;
	}
}
