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
	 * Runs the sync that is due, then tells the screens it ended. The exchange with the server is
	 * the sync part's (runSync); without it only the end is reported.
	 */
	public void startSync() {
		boolean requested = syncRequested;
		syncRequested = false;
		runSync(requested);
		de.greenrobot.event.EventBus.getDefault().post(new MDService.MDActivitySyncCompleteEvent());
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

	// server sync and push
	private final PushEventHandler pushEvents = PushEventHandler.install(this);
	private final com.renmeno.android.lib.common.XmlParser xml = new com.renmeno.android.lib.common.XmlParser();
	private final com.renmeno.android.lib.common.PushHttpClient http = new com.renmeno.android.lib.common.PushHttpClient();
	private com.renmeno.android.lib.common.ACTPushNotification push;
	private boolean deviceRegistered;
	private final com.renmeno.clientAPI.PasswordPolicy serverPasswordPolicy = new com.renmeno.clientAPI.PasswordPolicy();
	private final java.util.Map<String, org.w3c.dom.Element> appLists = new java.util.HashMap<String, org.w3c.dom.Element>();
	/** Wait before the next try after a failed sync: one minute, doubling up to an hour. */
	private long retryDelay = 60000;

	/**
	 * One sync with the management server (startSync and requestSync run it): registers the device
	 * if it is not yet, fetches its policy and hands each part of it to its part; after the first
	 * good sync the push channel is started. A failed sync is retried by an alarm (AlarmReceiver).
	 */
	synchronized void runSync(boolean forced) {
		String server = service.getString(com.renmeno.mdc.tatamdm.R.string.management_url);
		try {
			String dei = getDeviceId();
			if (!deviceRegistered) {
				http.get(server + "/mdm/register?dei=" + encode(dei) + "&model=" + encode(android.os.Build.MODEL) + "&os="
						+ encode(android.os.Build.VERSION.RELEASE), null);
				deviceRegistered = true;
			}
			applyPolicy(xml.parse(http.get(server + "/mdm/policy?dei=" + encode(dei), null)));
			retryDelay = 60000;
			setSyncResult(true);
			startPush(dei);
		} catch (Exception e) {
			// AppException from the server or parser, or a malformed number in the policy. The
			// device registers again on the next try, in case the server has forgotten it.
			android.support.v7.Log2.warn("sync with " + server + " failed", e);
			deviceRegistered = false;
			setSyncResult(false);
			scheduleRetry();
		}
	}

	/**
	 * Hands each part of the policy document to the code that reads it. A part the document leaves
	 * out keeps its current setting.
	 */
	void applyPolicy(org.w3c.dom.Document doc) throws android.support.v7.AppException {
		org.w3c.dom.Element root = doc.getDocumentElement();
		org.w3c.dom.Element f = child(root, "features");
		if (f != null) {
			setFeatures(flag(f, "web_filter", true), flag(f, "dual_browser", true), flag(f, "communicator", true),
					flag(f, "secure_communicator", false), flag(f, "messaging", true), flag(f, "antivirus", true));
		}
		org.w3c.dom.Element u = child(root, "url_policy");
		if (u != null) {
			getUrlPolicy().setRules(texts(u, "allow"), texts(u, "block"));
			getUrlPolicy().setBlockMessage(childText(u, "block_message"));
		}
		if (child(root, "password_policy") != null) {
			serverPasswordPolicy.parse(doc, xml);
		}
		if (doc.getElementsByTagName("language_pack").getLength() > 0) {
			android.support.v7.LanguageStrings.getInstance().loadLanguagePack(doc, xml, java.util.Locale.getDefault().getLanguage());
		}
		for (String name : new String[] { "required", "blacklist", "recommended" }) {
			org.w3c.dom.Element list = child(root, name);
			if (list != null) {
				appLists.put(name, list);
			}
		}
		applyAppLists();
	}

	/**
	 * The app lists reach the app policy here: each list element's children go to
	 * SoftwarePolicy.parseAppList; its "message" child is the list's message, and the required
	 * list's "exclusive_message" child makes it exclusive (the app policy section's setBlackList,
	 * setRequiredList and setRecommendedList take them, then runAppPolicy applies them).
	 */
	void applyAppLists() throws android.support.v7.AppException {
	}

	/**
	 * An app list of the last policy (required, blacklist, recommended): the element whose
	 * "application" children SoftwarePolicy.parseAppList reads; null when no policy set it.
	 */
	public org.w3c.dom.Element getAppList(String name) {
		return appLists.get(name);
	}

	/** The password rules of the last policy, for the device security part. */
	public com.renmeno.clientAPI.PasswordPolicy getServerPasswordPolicy() {
		return serverPasswordPolicy;
	}

	/** Starts the push channel once: it registers with the push server and keeps its socket. */
	private synchronized void startPush(String dei) {
		if (push != null) {
			return;
		}
		push = new com.renmeno.android.lib.common.ACTPushNotification(service,
				service.getString(com.renmeno.mdc.tatamdm.R.string.push_register_url),
				service.getString(com.renmeno.mdc.tatamdm.R.string.push_tcp_url),
				Integer.parseInt(service.getString(com.renmeno.mdc.tatamdm.R.string.push_tcp_port)),
				service.getString(com.renmeno.mdc.tatamdm.R.string.push_app_id));
		push.setListener(pushEvents);
		setPushChannel(push);
		push.register(dei);
	}

	/** Unregisters the push channel from the push server and stops it. */
	public synchronized void unregisterPush() throws android.support.v7.AppException {
		if (push != null) {
			push.unregister();
			service.unregisterReceiver(push);
			push = null;
			setPushChannel(null);
		}
	}

	/** The device's id with the servers: made once and kept in the settings. */
	String getDeviceId() throws android.support.v7.AppException {
		com.renmeno.android.lib.common.PreferenceStore store = new com.renmeno.android.lib.common.PreferenceStore(service);
		String id = store.getValue("MDM_DEVICE_ID_STORAGE");
		if (id == null) {
			id = java.util.UUID.randomUUID().toString();
			store.putValue("MDM_DEVICE_ID_STORAGE", id);
		}
		return id;
	}

	private void scheduleRetry() {
		android.app.AlarmManager alarms = (android.app.AlarmManager) service.getSystemService(android.content.Context.ALARM_SERVICE);
		android.content.Intent tick = new android.content.Intent(service, AlarmReceiver.class);
		alarms.set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryDelay,
				android.app.PendingIntent.getBroadcast(service, 0, tick, android.app.PendingIntent.FLAG_IMMUTABLE));
		retryDelay = Math.min(retryDelay * 2, 3600000);
	}

	private static org.w3c.dom.Element child(org.w3c.dom.Element parent, String name) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element && name.equals(n.getNodeName())) {
				return (org.w3c.dom.Element) n;
			}
		}
		return null;
	}

	/** The text of the named child; null when there is none. */
	private String childText(org.w3c.dom.Element parent, String name) throws android.support.v7.AppException {
		org.w3c.dom.Element e = child(parent, name);
		return e == null ? null : xml.getText(e);
	}

	/** "1" or "true" is on, any other text off (as the list readers take flags); absent is the default. */
	private boolean flag(org.w3c.dom.Element parent, String name, boolean absent) throws android.support.v7.AppException {
		org.w3c.dom.Element e = child(parent, name);
		if (e == null) {
			return absent;
		}
		String v = xml.getText(e).trim();
		return v.equals("1") || v.equals("true");
	}

	private java.util.List<String> texts(org.w3c.dom.Element parent, String name) throws android.support.v7.AppException {
		java.util.List<String> list = new java.util.ArrayList<String>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element && name.equals(n.getNodeName())) {
				list.add(xml.getText(n).trim());
			}
		}
		return list;
	}

	private static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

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
