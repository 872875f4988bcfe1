package com.renmeno.android.lib;

import android.media.AudioManager;

/**
 * Routes the call audio to the earpiece, the loudspeaker or a Bluetooth headset.
 */
public final class AudioRouteController {
	public static final int ROUTE_EARPIECE = 0;
	public static final int ROUTE_SPEAKER = 1;
	public static final int ROUTE_BLUETOOTH = 2;

	private final ASipBase base;

	public AudioRouteController(ASipBase base) {
		this.base = base;
	}

	public boolean isSpeakerOn() {
		return base.audioManager.isSpeakerphoneOn();
	}

	public boolean isBluetoothOn() {
		return base.audioManager.isBluetoothScoOn();
	}

	/** A Bluetooth headset can take the call, so the route is picked from a menu. */
	public boolean isBluetoothAvailable() {
		return base.audioManager.isBluetoothScoAvailableOffCall();
	}

	/** Loudspeaker on or off; leaves Bluetooth. */
	public void toggle() {
		setRoute(isSpeakerOn() ? ROUTE_EARPIECE : ROUTE_SPEAKER);
	}

	/** Back to the earpiece. */
	public void reset() {
		setRoute(ROUTE_EARPIECE);
	}

	public void setRoute(int route) {
		AudioManager am = base.audioManager;
		if (route != ROUTE_BLUETOOTH && am.isBluetoothScoOn()) {
			am.setBluetoothScoOn(false);
			am.stopBluetoothSco();
		}
		am.setSpeakerphoneOn(route == ROUTE_SPEAKER);
		if (route == ROUTE_BLUETOOTH) {
			am.startBluetoothSco();
			am.setBluetoothScoOn(true);
		}
	}
}
