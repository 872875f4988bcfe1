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

	// vendor

	/** Runs the task on the main thread (the secure ROM's FOTA countdown dialog). */
	public void post(Runnable task) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
	}

	// main screen and sync

	// app policy

	// device security

	// secure browser

	// antivirus

	// secure container

	// messaging

	// calls
}
