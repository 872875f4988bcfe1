package com.renmeno.android.lib.standin;

import android.support.v7.AppException;

/**
 * Temporary stand-in for com.renmeno.android.lib.SAFE.SafeServiceConnector (the Samsung companion
 * service connector, brought in with the vendor part), with only what AppManager calls. AppManager
 * imports this until the vendor part points the import back and deletes this file.
 */
public final class SafeServiceConnector {
	public boolean installApplication(String path) throws AppException {
		throw new AppException("SAFE service not connected");
	}

	public boolean uninstallApplication(String packageName) throws AppException {
		throw new AppException("SAFE service not connected");
	}
}
