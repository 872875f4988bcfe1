package com.renmeno.android.lib;

import android.content.Context;

/**
 * The factory's Wi-Fi service (getWifiService); the app calls none of its members.
 */
public final class WifiNetworkManager {
	public WifiNetworkManager (Context context) {
	}
}
