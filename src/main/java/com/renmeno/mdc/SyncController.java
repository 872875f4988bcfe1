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

	// VPN and e-mail

	/** the device's VPN controller; null when the device has its own VPN settings (API 14+) */
	public com.renmeno.clientAPI.XmlWriter getVpnController() {
		return MDService.getDeviceManager() == null ? null : MDService.getDeviceManager().getVpnControl();
	}

	// secure browser

	// antivirus

	// secure container

	// messaging

	// calls
}
