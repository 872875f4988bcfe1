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

	private android.support.v7.dx secureContainer;

	/**
	 * The secure container session (password, store, file server), shared by the container screens
	 * and messaging; made on first use.
	 */
	public synchronized android.support.v7.dx getSecureContainer() {
		if (secureContainer == null)
			secureContainer = new android.support.v7.dx(service);
		return secureContainer;
	}

	// messaging

	// calls
}
