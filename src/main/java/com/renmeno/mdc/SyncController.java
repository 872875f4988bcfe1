package com.renmeno.mdc;

/**
 * The controller that MDService creates: it keeps the device in step with the management server
 * and holds the parts (policy, security, browser, antivirus, container, messaging, calls) that the
 * screens reach through MDService.getInstance().getController().
 */
public class SyncController {
	final MDService service;

	SyncController(MDService service) {
		this.service = service;
	}

	// main screen and sync

	// app policy

	// device security

	// secure browser

	// antivirus

	// secure container

	// messaging

	// calls

	/** Made once the service is up, so that the device is registered for incoming calls from the start. */
	private final boolean callsStarted = new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
		@Override
		public void run() {
			getSip();
		}
	});
	private com.renmeno.android.lib.ASipHandler sip;

	/** The SIP handler, or null when the build has no SIP support (R.string.sip_support). */
	public synchronized com.renmeno.clientAPI.CallHandler getSip() {
		if (sip == null && Boolean.parseBoolean(service.getString(com.renmeno.mdc.tatamdm.R.string.sip_support))) {
			sip = new com.renmeno.android.lib.ASipHandler(service);
		}
		return sip;
	}

	/** Places a call to the number; see ASipHandler.call for the status codes. */
	public int getCallStatus(String number) {
		com.renmeno.clientAPI.CallHandler handler = getSip();
		return handler == null ? 0 : ((com.renmeno.android.lib.ASipHandler) handler).call(number);
	}

	/** Registered with the voice server. */
	public boolean isConnected() {
		com.renmeno.clientAPI.CallHandler handler = getSip();
		return handler != null && ((com.renmeno.android.lib.ASipHandler) handler).isConnected();
	}

	/** Commands from the call screens; 9 gives up the call being placed or answered. */
	public void sendCommand(int command, long value) {
		com.renmeno.clientAPI.CallHandler handler = getSip();
		if (command == 9 && handler != null) {
			((com.renmeno.android.lib.ASipHandler) handler).cancel();
		}
	}
}
