package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

/**
 * Stand-in for Sony's enterprise API (present only on Sony devices).
 */
public class DevicePolicies {
	public DevicePolicies(Context context) {
	}

	public void releasePolicies(ComponentName admin) {
	}
}
