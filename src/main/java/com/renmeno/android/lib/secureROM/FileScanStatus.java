package com.renmeno.android.lib.secureROM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for USB_DEVICE_DETACHED and POWER_DISCONNECTED on the secure ROM: once the cable is
 * gone the pending USB approval prompt has nothing left to approve, so it is cancelled.
 */
final class FileScanStatus extends BroadcastReceiver {
	final ASecureRomSecurity security;

	FileScanStatus(ASecureRomSecurity security) {
		this.security = security;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (security.usbDialog != null) {
			security.usbDialog.a.cancel();
			security.usbDialog = null;
		}
	}
}
