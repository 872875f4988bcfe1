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

	/** Which screens the policy offers; all of them until a policy says otherwise. */
	public static final class Features {
		boolean dualBrowser = true;
		boolean communicator = true;
		boolean secureCommunicator = false;
		int unreadMessages;
		int missedCalls;

		/** The secure container (a second, protected browser for files). */
		public boolean isDualBrowser() {
			return dualBrowser;
		}

		public boolean isCommunicator() {
			return communicator;
		}

		/** The messaging button is labelled secure communicator instead of communicator. */
		public boolean isSecureCommunicator() {
			return secureCommunicator;
		}

		public int getUnreadMessages() {
			return unreadMessages;
		}

		public int getMissedCalls() {
			return missedCalls;
		}
	}

	private final Features features = new Features();
	private boolean webFilterEnabled = true;
	private boolean messagingEnabled = true;
	private boolean antiVirusEnabled = true;
	private com.renmeno.clientAPI.PushTransport pushChannel;
	/** Result of the last sync: null before the first one, then whether it reached the server. */
	private Boolean lastSyncOk;
	private boolean syncRequested;

	public Features getFeatures() {
		return features;
	}

	public boolean isWebFilterEnabled() {
		return webFilterEnabled;
	}

	public boolean isMessagingEnabled() {
		return messagingEnabled;
	}

	public boolean isAntiVirusEnabled() {
		return antiVirusEnabled;
	}

	/** Sets the features as a policy lists them. */
	public void setFeatures(boolean webFilter, boolean dualBrowser, boolean communicator, boolean secureCommunicator,
			boolean messaging, boolean antiVirus) {
		webFilterEnabled = webFilter;
		features.dualBrowser = dualBrowser;
		features.communicator = communicator;
		features.secureCommunicator = secureCommunicator;
		messagingEnabled = messaging;
		antiVirusEnabled = antiVirus;
	}

	/** Unread messages and missed calls, summed on the messaging button's badge. */
	public void setMessagingCounts(int unreadMessages, int missedCalls) {
		features.unreadMessages = unreadMessages;
		features.missedCalls = missedCalls;
	}

	/** The push channel in use, or null while none is set up. */
	public com.renmeno.clientAPI.PushTransport getPushChannel() {
		return pushChannel;
	}

	public void setPushChannel(com.renmeno.clientAPI.PushTransport channel) {
		pushChannel = channel;
	}

	/**
	 * The device status as the main screen shows it: the server connection (warning before the
	 * first sync, failure when the last one failed) and the push channel.
	 */
	public android.support.v7.el getStatus() {
		android.support.v7.LanguageStrings strings = android.support.v7.LanguageStrings.getInstance();
		android.support.v7.el status = new android.support.v7.el();
		status.add(new android.support.v7.eo(strings.serverConnection, lastSyncOk == null ? 1 : (lastSyncOk ? 0 : 2)));
		if (pushChannel != null) {
			status.add(new android.support.v7.eo(strings.pushNotifications, pushChannel.isConnected() ? 0 : 1));
		}
		return status;
	}

	/** Records the outcome of a sync with the server. */
	public void setSyncResult(boolean ok) {
		lastSyncOk = ok;
	}

	/** Asks for a sync now (the menu's sync now); reason may be null. */
	public void requestSync(String reason) {
		syncRequested = true;
		startSync();
	}

	/**
	 * Runs the sync that is due off the main thread, then tells the screens it ended. The exchange
	 * with the server is the sync part's (runSync); without it only the end is reported.
	 */
	public void startSync() {
		final boolean requested = syncRequested;
		syncRequested = false;
		new Thread("sync") {
			public void run() {
				runSync(requested);
				de.greenrobot.event.EventBus.getDefault().post(new MDService.MDActivitySyncCompleteEvent());
			}
		}.start();
	}

	/** One sync with the server; forced when the user asked for it. */
	void runSync(boolean forced) {
	}

	/** Opens the messaging screen (the main screen's "show messages" command). */
	public void showMessages(android.content.Context context) {
		android.content.Intent intent = new android.content.Intent();
		intent.setClassName(context, "com.renmeno.mdc.communicator.CommunicatorTabs");
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// app policy

	// device security

	// secure browser

	// antivirus

	// secure container

	// messaging

	// calls
}
