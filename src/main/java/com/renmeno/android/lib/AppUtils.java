package com.renmeno.android.lib;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package helpers of the library.
 */
public final class AppUtils {
	private AppUtils() {
	}

	/** The versionCode of an installed package ("android" gives the platform's), or 0 when absent. */
	public static int getPackageVersion(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
