package com.renmeno.android.lib.common;

import android.content.Context;

/**
 * The factory's device service (getDeviceService): the device information, without the looper
 * thread that the network state's listeners need.
 */
public final class ADeviceService extends AndroidDeviceInfo {
	public ADeviceService (Context context) {
		super (context, false);
	}
}
