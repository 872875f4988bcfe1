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
	/** Made with the service (whose instance is set before this controller), so real-time scanning runs from the start. */
	private final com.renmeno.mdc.antivirus.AntiVirusController antiVirus = new com.renmeno.mdc.antivirus.AntiVirusController(MDService.getInstance());

	public com.renmeno.mdc.antivirus.AntiVirusController getAntiVirus() {
		return antiVirus;
	}

	// secure container

	// messaging

	// calls
}
