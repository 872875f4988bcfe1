/* Stand-in for a Sony device's enterprise DevicePolicies API (vendor API): only the members this
 * part's classes call; keeps what it is told. */
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

public class DevicePolicies {
	public static boolean released;

	public DevicePolicies(Context context) {
	}

	public void releasePolicies(ComponentName admin) {
		released = true;
	}
}
