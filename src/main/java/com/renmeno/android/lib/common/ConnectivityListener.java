package com.renmeno.android.lib.common;

/**
 * Callback interface for connectivity monitoring.
 */
public interface ConnectivityListener {
	/**
	 * called when there is a change in connectivity status
	 */
	void onConnectionChanged(boolean isUp, boolean isWifi);
}
