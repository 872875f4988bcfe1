package com.renmeno.mdc;

import android.support.v7.Log2;

import com.renmeno.clientAPI.ClientEventHandler;

/**
 * The controller's listener for the push channel, the platform push receiver (C2DMReceiver) and
 * the retry alarm (AlarmReceiver): a message, or a bare tick, makes the controller sync; a message
 * for messaging makes the messaging engine poll instead.
 */
final class PushEventHandler implements ClientEventHandler {
	/** A pushed message for messaging starts with this (the messaging server's namespace). */
	static final String MESSAGING_PUSH = "smsgs";
	private final SyncController controller;

	private PushEventHandler(SyncController controller) {
		this.controller = controller;
	}

	/** Makes the handler and sets it on the push and alarm receivers. */
	static PushEventHandler install(SyncController controller) {
		PushEventHandler handler = new PushEventHandler(controller);
		C2DMReceiver.setClientListener(handler);
		AlarmReceiver.setClientListener(handler);
		return handler;
	}

	@Override
	public void onUnregistered(boolean own) {
		Log2.info("push unregistered");
	}

	@Override
	public void onRegistered(String id, boolean own) {
		Log2.info("push registered: " + id);
	}

	/**
	 * A pushed message for messaging makes the messaging engine poll now, with the push's text; any
	 * other pushed message asks for a sync; null (a reconnect of the push socket, or the alarm) is a
	 * check-in sync. The sync runs off the caller's thread (a receiver's or the push socket's).
	 */
	@Override
	public void onMessage(final String message) {
		new Thread("sync") {
			@Override
			public void run() {
				if (message != null && message.startsWith(MESSAGING_PUSH)) {
					controller.getMessaging().triggerPoll(message);
				} else if (message != null) {
					controller.requestSync(message);
				} else {
					controller.startSync();
				}
			}
		}.start();
	}

	@Override
	public void onRegistrationError(String error) {
		Log2.warn("push registration error: " + error);
	}
}
