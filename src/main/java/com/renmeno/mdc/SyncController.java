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
	/**
	 * Applies the password rules of a policy (the sync reads them from the policy's
	 * password_policy part) through the device admin: quality, length, history, expiry, attempts
	 * before wipe, lock time, encryption; a password that falls short must then be changed.
	 */
	public void applyPasswordPolicy(com.renmeno.clientAPI.PasswordPolicy rules) {
		com.renmeno.android.lib.SecurityServiceFactory deviceManager = MDService.getDeviceManager();
		if (deviceManager != null && deviceManager.getPasswordPolicy() != null)
			deviceManager.getPasswordPolicy().applyPolicy(rules);
	}

	// secure browser

	// antivirus

	// secure container

	// messaging

	// calls
}
