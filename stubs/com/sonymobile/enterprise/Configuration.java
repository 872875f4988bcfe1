package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for Sony's enterprise API (present only on Sony devices): package install and removal.
 * Answers -1 (failure), as a device without the API would.
 */
public class Configuration {
	public Configuration(Context context) {
	}

	public int installPackage(ComponentName admin, boolean silent, Uri apk, Object observer) {
		return -1;
	}

	public int uninstallPackage(ComponentName admin, boolean silent, String packageName, boolean keepData, Object observer) {
		return -1;
	}
}
