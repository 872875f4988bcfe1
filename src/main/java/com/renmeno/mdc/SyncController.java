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

	private android.support.v7.ContactsMessagingDatabase messagesDatabase;
	private android.support.v7.MessagingContainer messaging;
	private com.renmeno.android.lib.common.MessagingKeys messagingKeys;

	/**
	 * The messaging engine: made on first use with its database, keys and notices, pointed at the
	 * messaging server (string messaging_server_url) under this device's id, and started polling.
	 */
	public synchronized android.support.v7.MessagingContainer getMessaging() {
		if (messaging == null) {
			com.renmeno.android.lib.common.AndroidMessagingHost host = new com.renmeno.android.lib.common.AndroidMessagingHost(service);
			com.renmeno.android.lib.AppSettingsStore settings = new com.renmeno.android.lib.AppSettingsStore(service);
			String baseUrl = service.getString(com.renmeno.mdc.tatamdm.R.string.messaging_server_url);
			String dei = getMessagingId();
			messagesDatabase = new android.support.v7.ContactsMessagingDatabase(host, settings);
			messagingKeys = new com.renmeno.android.lib.common.MessagingKeys(service, host.getHttpClient(), baseUrl, dei);
			com.renmeno.android.lib.MessagingNotifier notifier = new com.renmeno.android.lib.MessagingNotifier(service, new com.renmeno.android.lib.AMessagingObserver(service));
			messaging = new android.support.v7.MessagingContainer(host, settings, null, messagingKeys, notifier, notifier, messagesDatabase, messagingKeys);
			// Until the management policy says otherwise, messaging is on as the app is built.
			if (!settings.contains("MESSAGING_DEFAULT_STORAGE")) {
				settings.putBoolean("MESSAGING_DEFAULT_STORAGE", true);
				messaging.setMessagingEnabled(service.getResources().getBoolean(com.renmeno.mdc.tatamdm.R.bool.messaging_enabled), false);
			}
			messaging.initialize(baseUrl, dei);
			new Thread(new com.renmeno.android.lib.common.PhonebookLoader(host.getHttpClient(), baseUrl, dei, messagesDatabase, messagingKeys, messaging.getSecured()), "messaging phonebook").start();
			messaging.triggerPoll(null);
		}
		return messaging;
	}

	public synchronized android.support.v7.ContactsMessagingDatabase getMessagesDatabase() {
		getMessaging();
		return messagesDatabase;
	}

	public synchronized com.renmeno.android.lib.common.MessagingKeys getMessagingKeys() {
		getMessaging();
		return messagingKeys;
	}

	/** The history was looked at: the missed-call notification (ASipBase's) goes away. */
	public void clearMissedCalls() {
		((android.app.NotificationManager) service.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1040319983);
	}

	/** This device's id on the messaging server. */
	public String getMessagingId() {
		String id = android.provider.Settings.Secure.getString(service.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		return id != null ? id : "device";
	}

	// calls
}
