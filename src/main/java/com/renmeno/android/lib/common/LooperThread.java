package com.renmeno.android.lib.common;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;

final class LooperThread extends Thread {
	private LooperThread(final AndroidDeviceInfo client) {
		owner = client;
	}

	LooperThread(final AndroidDeviceInfo client, final byte b) {
		this(client);
	}

	final AndroidDeviceInfo owner;
	public Handler handler;

	@Override
	public final void run() {
		Looper.prepare();

		handler = new LooperHandler(this);

		this.owner.statusCallback = new PhoneStateMonitor(this.owner, (byte)0);
		this.owner.telephonyManager.listen(this.owner.statusCallback,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);
		Looper.loop();
		this.owner.telephonyManager.listen(this.owner.statusCallback,
				PhoneStateListener.LISTEN_NONE);
		this.owner.statusCallback = null;
	}
}
