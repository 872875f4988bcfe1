package com.renmeno.mdc.voip;

import com.renmeno.android.lib.ASipHandler;

/**
 * The call screen's controls: microphone (record), hold (select) and loudspeaker (toggle); with a
 * Bluetooth headset about, the route is picked from a menu instead.
 */
public final class CallControls {
	private final ASipHandler sip;

	CallControls(ASipHandler sip) {
		this.sip = sip;
	}

	/** Stops or resumes sending the microphone. */
	public void toggleRecording() {
		sip.setMuted(!sip.isMuted());
	}

	/** Puts the call on hold or takes it back. */
	public void toggleSelection() {
		sip.setPaused(!sip.isPaused());
	}

	public boolean isMenuEnabled() {
		return sip.getAudioRoute() != null && sip.getAudioRoute().isBluetoothAvailable();
	}

	/** Loudspeaker on or off. */
	public void toggle() {
		sip.toggleSpeaker();
	}
}
