package com.renmeno.android.lib;

/**
 * Takes a call down off the UI thread once ASipBase.onCallEnded has stopped its sounds.
 */
final class HangupThread extends Thread {
	private final ASipBase base;
	private final int reason;

	HangupThread(ASipBase base, int reason) {
		this.base = base;
		this.reason = reason;
	}

	@Override
	public void run() {
		base.disconnect(reason);
	}
}
