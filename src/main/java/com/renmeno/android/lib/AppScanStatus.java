package com.renmeno.android.lib;

import android.content.Context;

/**
 * The factory's scan status of the installed apps (getScanStatus); the app calls none of its members.
 */
public final class AppScanStatus {
	public AppScanStatus (Context context) {
	}
}
