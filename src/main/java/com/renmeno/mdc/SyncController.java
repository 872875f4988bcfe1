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
	private final android.support.v7.cn urlPolicy = new android.support.v7.cn();

	/** The browser's URL policy; the sync sets its rules and block message. */
	public android.support.v7.cn getUrlPolicy() {
		return urlPolicy;
	}

	/** The text of the browser's block page, as the policy holds it. */
	public String getBlockMessage() {
		return urlPolicy.getBlockMessage();
	}

	// antivirus

	// secure container

	// messaging

	// calls
}
