package com.renmeno.mdc.communicator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Whether the conversation screen can reach the other side: messaging needs a data connection,
 * the phone needs a SIM in service.
 */
final class ConnectionState {
	private final Context context;

	ConnectionState(Context context) {
		this.context = context;
	}

	boolean isMessagingAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	boolean isPhoneAvailable() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY
				&& telephony.getNetworkOperator() != null && telephony.getNetworkOperator().length() > 0;
	}
}
