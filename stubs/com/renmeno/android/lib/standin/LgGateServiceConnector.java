package com.renmeno.android.lib.standin;

import android.support.v7.AppException;

/**
 * Temporary stand-in for com.renmeno.android.lib.LG.LgGateServiceConnector (the LG companion
 * service connector, brought in with the vendor part), with only what AppManager calls. AppManager
 * imports this until the vendor part points the import back and deletes this file.
 */
public final class LgGateServiceConnector {
	public boolean isAppAllowed(String path) throws AppException {
		throw new AppException("gate service not connected");
	}

	public boolean isPackageBlocked(String packageName) throws AppException {
		throw new AppException("gate service not connected");
	}
}
