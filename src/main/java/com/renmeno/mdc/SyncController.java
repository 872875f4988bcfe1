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
	private com.renmeno.clientAPI.PushTransport push;
	private boolean pushUnregistered;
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
				String registration = server + "/mdm/register?dei=" + encode(dei) + "&model=" + encode(android.os.Build.MODEL) + "&os="
						+ encode(android.os.Build.VERSION.RELEASE) + deviceInfo();
				registerWithPin(registration, http.get(registration, null));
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
			applyMessagingPolicy(flag(f, "messaging", true), flag(f, "secure_communicator", false));
		}
		org.w3c.dom.Element u = child(root, "url_policy");
		if (u != null) {
			getUrlPolicy().setRules(texts(u, "allow"), texts(u, "block"));
			getUrlPolicy().setBlockMessage(childText(u, "block_message"));
		}
		if (child(root, "password_policy") != null) {
			serverPasswordPolicy.parse(doc, xml);
			applyPasswordPolicy(serverPasswordPolicy);
		}
		applyDeviceSecurity(root);
		if (doc.getElementsByTagName("language_pack").getLength() > 0) {
			android.support.v7.LanguageStrings.getInstance().loadLanguagePack(doc, xml, java.util.Locale.getDefault().getLanguage());
		}
		String lock = childText(root, "app_lock_password");
		if (lock != null) setAppLockPassword(lock.length() > 0 ? lock : null);
		for (String name : new String[] { "required", "blacklist", "recommended" }) {
			org.w3c.dom.Element list = child(root, name);
			if (list != null) {
				appLists.put(name, list);
			}
		}
		applyDevicePolicy(root);
		applyAppLists();
		applyVpnAndEmail(root);
	}

	/**
	 * The app lists reach the app policy here: each list element's children go to
	 * SoftwarePolicy.parseAppList; its "message" child is the list's message, and the required
	 * list's "exclusive_message" child makes it exclusive (the app policy section's setBlackList,
	 * setRequiredList and setRecommendedList take them, then runAppPolicy applies them).
	 */
	void applyAppLists() throws android.support.v7.AppException {
		android.support.v7.SoftwarePolicy policy = getSoftwarePolicy();
		org.w3c.dom.Element b = appLists.get("blacklist"), r = appLists.get("required"), c = appLists.get("recommended");
		if (b != null) setBlackList(policy.parseAppList(b.getChildNodes()), childText(b, "message"), null, true);
		if (r != null) setRequiredList(policy.parseAppList(r.getChildNodes()), childText(r, "message"), childText(r, "exclusive_message"), true);
		if (c != null) setRecommendedList(policy.parseAppList(c.getChildNodes()));
		if (b != null || r != null || c != null) runAppPolicy();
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

	/** Starts the push channel once, unless it was unregistered: it registers with the push server and keeps its socket. */
	private synchronized void startPush(String dei) {
		if (push != null || pushUnregistered) {
			return;
		}
		push = MDService.getDeviceManager().getDeviceState();
		push.setListener(pushEvents);
		setPushChannel(push);
		push.register(dei);
	}

	/** Unregisters the push channel from the push server and stops it. */
	public synchronized void unregisterPush() throws android.support.v7.AppException {
		// a sync that the closing socket sets off must not register the device again
		pushUnregistered = true;
		if (push != null) {
			push.unregister();
			if (push instanceof android.content.BroadcastReceiver)
				service.unregisterReceiver((android.content.BroadcastReceiver) push);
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
		for (org.w3c.dom.Element e : elements(parent, name)) {
			list.add(xml.getText(e).trim());
		}
		return list;
	}

	static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	// app policy

	private android.support.v7.SoftwarePolicy softwarePolicy;
	private AppPolicyHost appPolicyHost;

	/**
	 * The app policy (required, blacklisted and recommended apps), created on first use: it
	 * restores the stored lists, listens for package events and runs once. The sync runs it again
	 * (runAppPolicy) after each policy update and periodically.
	 */
	public synchronized android.support.v7.SoftwarePolicy getSoftwarePolicy() {
		if (softwarePolicy == null) {
			appPolicyHost = new AppPolicyHost(service);
			softwarePolicy = new android.support.v7.SoftwarePolicy(appPolicyHost, null, createInstaller(),
					new com.renmeno.android.lib.common.AppProcessManager(service),
					new com.renmeno.android.lib.common.PreferenceStore(service),
					new com.renmeno.android.lib.common.XmlParser(), new com.renmeno.android.lib.common.FileSystemAccess(),
					null, null, null, new android.support.v7.PolicyEngine(null), false);
			softwarePolicy.loadStoredLists();
			softwarePolicy.registerEventListener();
			// first run: scans the installed apps and applies the stored lists
			softwarePolicy.run(true);
		}
		return softwarePolicy;
	}

	/** The installer, lib.AppManager, with the device's vendor connectors (null on a generic device). */
	private com.renmeno.clientAPI.ContactList createInstaller() {
		return MDService.getDeviceManager().getApplicationControl();
	}

	/** What the app policy last reported for the server (see AppPolicyHost). */
	public synchronized AppPolicyHost getAppPolicyHost() {
		getSoftwarePolicy();
		return appPolicyHost;
	}

	/** Server's blacklist, parsed by SoftwarePolicy.parseAppList; uninstall applies it at once. */
	public void setBlackList(android.support.v7.AppList list, String message, android.support.v7.PolicyData data, boolean uninstall) throws android.support.v7.AppException {
		getSoftwarePolicy().setBlackList(list, message, data, uninstall);
	}

	/** Server's required list; a non-null exclusiveMessage makes it exclusive. */
	public void setRequiredList(android.support.v7.AppList list, String message, String exclusiveMessage, boolean install) throws android.support.v7.AppException {
		getSoftwarePolicy().setRequiredList(list, message, exclusiveMessage, install);
	}

	/** Server's recommended list: the enterprise store. */
	public void setRecommendedList(android.support.v7.AppList list) {
		getSoftwarePolicy().setRecommendedList(list);
	}

	/** Password that unlocks a blacklisted app; null: blacklisted apps are killed instead. */
	public void setAppLockPassword(String password) throws android.support.v7.AppException {
		getSoftwarePolicy().setLockPassword(password);
	}

	/** Check intervals in ms; a positive one makes the policy active. */
	public void setPolicyIntervals(int blacklist, int blacklistMessage, int whitelist, int whitelistMessage) {
		android.support.v7.SoftwarePolicy policy = getSoftwarePolicy();
		policy.setBlacklistInterval(blacklist);
		policy.setBlacklistMessageInterval(blacklistMessage);
		policy.setWhitelistInterval(whitelist);
		policy.setWhitelistMessageInterval(whitelistMessage);
	}

	/** Applies the policy now: uninstalls or stops blacklisted apps, installs required ones. */
	public void runAppPolicy() {
		getSoftwarePolicy().run(true);
	}

	/** Required apps still to install (WhitelistItem rows), for the required apps screen. */
	public java.util.Vector getRequiredApps() {
		return getSoftwarePolicy().getWhitelistItems();
	}

	/** Blacklisted apps still installed (BlacklistItem rows). */
	public java.util.Vector getBlacklistedApps() {
		return getSoftwarePolicy().getBlacklistItems();
	}

	/** The enterprise store's apps (RecommendedItem rows). */
	public java.util.Vector getRecommendedApps() {
		return getSoftwarePolicy().getRecommendedItems();
	}

	/** Policy actions, newest first (HistoryEntry rows). */
	public java.util.Vector getHistory() {
		return getSoftwarePolicy().getHistory();
	}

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

	/**
	 * A server that wants the administrator's PIN answers the registration with "pin", and a wrong
	 * PIN with "pin " and its error: the PIN prompt asks the user (and shows the error) until the
	 * server takes the registration with the PIN. A cancelled prompt fails the sync.
	 */
	private void registerWithPin(String registration, String answer) throws android.support.v7.AppException {
		com.renmeno.clientAPI.LifecycleHandle prompt = MDService.getDeviceManager().getLifecycleHandle();
		boolean asked = answer.startsWith("pin");
		while (answer.startsWith("pin")) {
			if (answer.length() > 3)
				prompt.showError(answer.substring(4));
			prompt.requestPinCode();
			if (PinCodeActivity.getPinCode() == null)
				throw new android.support.v7.AppException("PIN prompt cancelled");
			answer = http.get(registration + "&pin=" + encode(PinCodeActivity.getPinCode()), null);
		}
		if (asked)
			prompt.notifyDelivered();
	}

	/**
	 * The policy's "security" part and the server's "commands" reach the device security that the
	 * factory made. "security" holds the condition under which its restrictions apply (a daily
	 * time window or an area), the restrictions (applyRestriction) and the admin-removal choice;
	 * one it leaves out keeps its setting. Each command runs once, as the server sends it once.
	 */
	void applyDeviceSecurity(org.w3c.dom.Element root) throws android.support.v7.AppException {
		com.renmeno.clientAPI.SecurityControl security = MDService.getDeviceManager().getDeviceSecurity();
		org.w3c.dom.Element s = child(root, "security");
		if (s != null && child(s, "condition") != null)
			security.applyPolicy(condition(child(s, "condition")));
		for (org.w3c.dom.Node n = s == null ? null : s.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof org.w3c.dom.Element)
				applyRestriction(security, (org.w3c.dom.Element) n);
		org.w3c.dom.Element c = child(root, "commands");
		for (org.w3c.dom.Node n = c == null ? null : c.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof org.w3c.dom.Element)
				runCommand(security, (org.w3c.dom.Element) n);
	}

	/** A time window ("start" and "end", HH:MM), an area ("latitude", "longitude", "radius" in metres), or neither: always. */
	private android.support.v7.RestrictionCondition condition(org.w3c.dom.Element e) throws android.support.v7.AppException {
		android.support.v7.RestrictionCondition condition = new android.support.v7.RestrictionCondition();
		if (child(e, "start") != null)
			condition.a = new android.support.v7.RestrictionCondition.TimeWindow(time(childText(e, "start")), time(childText(e, "end")));
		else if (child(e, "radius") != null)
			condition.b = new android.support.v7.RestrictionCondition.Area(Double.parseDouble(childText(e, "latitude")),
					Double.parseDouble(childText(e, "longitude")), Float.parseFloat(childText(e, "radius")));
		return condition;
	}

	private static java.util.Calendar time(String hhmm) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.trim().split(":")[0]));
		c.set(java.util.Calendar.MINUTE, Integer.parseInt(hhmm.trim().split(":")[1]));
		return c;
	}

	/**
	 * One restriction, handed to its setter: modes 0 off, 1 the user's choice, 2 on; flags "1" or
	 * "true". A restriction this device's security does not support is logged and skipped.
	 */
	private void applyRestriction(com.renmeno.clientAPI.SecurityControl s, org.w3c.dom.Element e) throws android.support.v7.AppException {
		String v = xml.getText(e).trim(), message = e.hasAttribute("message") ? e.getAttribute("message") : null;
		boolean on = v.equals("1") || v.equals("true");
		try {
			switch (e.getNodeName()) {
			case "wifi": s.setWifiMode(Integer.parseInt(v), message); break;
			case "bluetooth": s.setBluetoothMode(Integer.parseInt(v), message); break;
			case "camera": s.setScreenLock(on, null); break;
			case "unsecured_wifi": s.setWifiAllowed(on); break;
			case "location": s.setLocationMode(Integer.parseInt(v)); break;
			case "roaming": s.setRoamingMode(Integer.parseInt(v)); break;
			case "unknown_sources": s.setUnknownSourcesMode(Integer.parseInt(v)); break;
			case "adb": s.setAdbAllowed(on); break;
			case "airplane": s.setAirplaneAllowed(on); break;
			case "mobile_data": s.setMobileDataMode(Integer.parseInt(v)); break;
			case "admin_removal": s.onAdminRemoval(flag(e, "wipe", false), childText(e, "password")); break;
			case "factory_reset": s.setFactoryReset(on); break;
			case "sdcard": s.setSdcard(on); break;
			case "settings": s.setSettings(on); break;
			case "non_market_apps": s.setNonMarketApps(on); break;
			case "google_play": s.setGooglePlay(on); break;
			case "tethering": s.setTethering(on); break;
			case "cellular_data": s.setCellularData(on); break;
			case "usb_debug": s.setUsbDebug(on); break;
			case "usb_mass_storage": s.setUsbMassStorage(on); break;
			case "usb_media_access": s.setUsbMediaAccess(on); break;
			case "location_sharing": s.setLocation(on); break;
			case "email_forward": s.setEmailForward(on); break;
			case "web_browser": s.setWebBrowser(on); break;
			case "youtube": s.setYoutube(on); break;
			case "sms": s.setSmsEnabled2(on); break;
			case "sms_type_zero": s.setSmsTypePolicyZero(on); break;
			case "sms_type_one": s.setSmsTypePolicyOne(on); break;
			case "sms_type_two": s.setSmsTypePolicyTwo(on); break;
			case "sms_filter_zero": s.setSmsFilterPolicyZero(on); break;
			case "sms_filter_one": s.setSmsFilterPolicyOne(on); break;
			case "sms_filter_two": s.setSmsFilterPolicyTwo(on); break;
			case "sms_filter_three": s.setSmsFilterPolicyThree(on); break;
			case "sms_filter_four": s.setSmsFilterPolicyFour(on); break;
			case "mobile": s.setMobileEnabled2(on); break;
			case "voice": s.setVoiceEnabled2(on); break;
			case "app_install_state": s.setAppInstallState2(Integer.parseInt(v)); break;
			case "usb_state": s.setUsbState2(Integer.parseInt(v)); break;
			case "usb_connection_zero": s.setUsbConnectionZero(on); break;
			case "usb_connection_one": s.setUsbConnectionOne(on); break;
			case "usb_connection_two": s.setUsbConnectionTwo(on); break;
			case "conference_calls": s.setConferenceCallsPolicy2(Integer.parseInt(v)); break;
			case "conference_audible_reminder": s.setConferenceAudibleReminder(on); break;
			case "mic_state": s.setMicState(Integer.parseInt(v)); break;
			case "mic_single_user": s.setMicSingleUser2(on); break;
			case "mic_audible_reminder": if (!on) s.disableMicAudibleReminder(); break;
			case "nfc": s.setNfcEnabled(on); break;
			case "recovery": s.setRecoveryEnabled(on); break;
			case "wifi_mac_spoofing": s.setWifiMacSpoofing(on); break;
			default: break;
			}
		} catch (android.support.v7.AppException x) {
			android.support.v7.Log2.warn("security " + e.getNodeName() + " not applied", x);
		}
	}

	/** "lock" sets its text as the password (none: only locks), "wipe" wipes, "alert" plays its type at its power for its length in seconds. */
	private void runCommand(final com.renmeno.clientAPI.SecurityControl s, org.w3c.dom.Element e) throws android.support.v7.AppException {
		try {
			if (e.getNodeName().equals("lock"))
				s.setPassword(xml.getText(e).trim().length() == 0 ? null : xml.getText(e).trim());
			else if (e.getNodeName().equals("wipe"))
				s.wipe();
			else if (e.getNodeName().equals("alert")) {
				final int type = Integer.parseInt(childText(e, "type")), power = Integer.parseInt(childText(e, "power")),
						length = Integer.parseInt(childText(e, "length"));
				// the alert blocks while it sounds
				new Thread("alert") {
					public void run() {
						s.playAlert(type, power, length);
					}
				}.start();
			}
		} catch (android.support.v7.AppException x) {
			android.support.v7.Log2.warn("command " + e.getNodeName() + " failed", x);
		}
	}

	// VPN and e-mail

	/** the device's VPN controller; null when the device has its own VPN settings (API 14+) */
	public com.renmeno.clientAPI.XmlWriter getVpnController() {
		return MDService.getDeviceManager() == null ? null : MDService.getDeviceManager().getVpnControl();
	}

	/** What the sync handed to the device, by name: a second sync adds none of it again. */
	private final java.util.Map<String, com.renmeno.clientAPI.ProfileRecord> vpnProfiles = new java.util.HashMap<String, com.renmeno.clientAPI.ProfileRecord>();
	private final java.util.Map<String, android.support.v7.ao> exchangeAccounts = new java.util.HashMap<String, android.support.v7.ao>();
	private com.renmeno.clientAPI.StreamAdapter emailConfig;
	private boolean handedOverLoaded;

	/**
	 * The policy's VPN profiles ("vpn") and Exchange accounts ("exchange") go to the device's VPN
	 * controller and e-mail config: each new one is added once, and one the policy no longer lists
	 * is removed. What a controller refuses is left out (and tried again on the next sync).
	 */
	void applyVpnAndEmail(org.w3c.dom.Element root) throws android.support.v7.AppException {
		org.w3c.dom.Element vpn = child(root, "vpn"), exchange = child(root, "exchange");
		if (vpn == null && exchange == null)
			return;
		if (!handedOverLoaded)
			keepHandedOver(true);
		com.renmeno.clientAPI.XmlWriter control = getVpnController();
		if (vpn != null && control != null) {
			java.util.Set<String> names = new java.util.HashSet<String>();
			for (org.w3c.dom.Element e : elements(vpn, "profile")) {
				com.renmeno.clientAPI.ProfileRecord p = new com.renmeno.clientAPI.ProfileRecord();
				p.type = Integer.parseInt(childText(e, "type").trim());
				p.name = childText(e, "name");
				p.server = childText(e, "server");
				p.presharedKey = childText(e, "preshared_key");
				p.secret = childText(e, "secret");
				p.encryptionEnabled = flag(e, "encryption", false);
				names.add(p.name);
				try {
					if (!vpnProfiles.containsKey(p.name) && (p = control.addProfile(p)) != null)
						vpnProfiles.put(p.name, p);
				} catch (Exception x) {
					android.support.v7.Log2.warn("VPN profile " + p.name + " not added", x);
				}
			}
			for (String name : new java.util.ArrayList<String>(vpnProfiles.keySet())) {
				try {
					if (!names.contains(name)) {
						control.removeProfile(vpnProfiles.get(name));
						vpnProfiles.remove(name);
					}
				} catch (Exception x) {
					android.support.v7.Log2.warn("VPN profile " + name + " not removed", x);
				}
			}
		}
		if (exchange != null) {
			if (emailConfig == null)
				emailConfig = MDService.getDeviceManager().getEmailConfig();
			java.util.Set<String> names = new java.util.HashSet<String>();
			for (org.w3c.dom.Element e : elements(exchange, "account")) {
				android.support.v7.ao a = new android.support.v7.ao();
				a.b = 4;
				a.c = childText(e, "name");
				a.g = childText(e, "email");
				a.h = childText(e, "host");
				a.f = childText(e, "domain");
				a.j = flag(e, "ssl", false);
				names.add(a.c);
				try {
					if (!exchangeAccounts.containsKey(a.c))
						exchangeAccounts.put(a.c, emailConfig.addAccount(a));
				} catch (Exception x) {
					android.support.v7.Log2.warn("Exchange account " + a.c + " not added", x);
				}
			}
			for (String name : new java.util.ArrayList<String>(exchangeAccounts.keySet())) {
				try {
					if (!names.contains(name)) {
						android.support.v7.AppList gone = new android.support.v7.AppList();
						gone.add(exchangeAccounts.get(name));
						emailConfig.setStream(gone);
						exchangeAccounts.remove(name);
					}
				} catch (Exception x) {
					android.support.v7.Log2.warn("Exchange account " + name + " not removed", x);
				}
			}
		}
		keepHandedOver(false);
	}

	/** Loads (once, after a restart) or stores what the sync handed over, in the app's files. */
	@SuppressWarnings("unchecked")
	private void keepHandedOver(boolean load) {
		handedOverLoaded = true;
		try {
			if (load) {
				java.io.ObjectInputStream in = new java.io.ObjectInputStream(service.openFileInput("policy_vpn_email"));
				vpnProfiles.putAll((java.util.Map<String, com.renmeno.clientAPI.ProfileRecord>) in.readObject());
				exchangeAccounts.putAll((java.util.Map<String, android.support.v7.ao>) in.readObject());
				in.close();
			} else {
				java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(service.openFileOutput("policy_vpn_email", 0));
				out.writeObject(vpnProfiles);
				out.writeObject(exchangeAccounts);
				out.close();
			}
		} catch (java.io.FileNotFoundException e) {
			// nothing handed over yet
		} catch (Exception e) {
			android.support.v7.Log2.warn("VPN profiles and Exchange accounts handed over: not kept", e);
		}
	}

	/** The children of the given name. */
	private static java.util.List<org.w3c.dom.Element> elements(org.w3c.dom.Element parent, String name) {
		java.util.List<org.w3c.dom.Element> list = new java.util.ArrayList<org.w3c.dom.Element>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element && name.equals(n.getNodeName())) {
				list.add((org.w3c.dom.Element) n);
			}
		}
		return list;
	}

	// secure browser
	private final android.support.v7.UrlPolicy urlPolicy = new android.support.v7.UrlPolicy();

	/** The browser's URL policy; the sync sets its rules and block message. */
	public android.support.v7.UrlPolicy getUrlPolicy() {
		return urlPolicy;
	}

	/** The text of the browser's block page, as the policy holds it. */
	public String getBlockMessage() {
		return urlPolicy.getBlockMessage();
	}

	// antivirus
	/** Made with the service (whose instance is set before this controller), so real-time scanning runs from the start. */
	private final com.renmeno.mdc.antivirus.AntiVirusController antiVirus = new com.renmeno.mdc.antivirus.AntiVirusController(MDService.getInstance());

	public com.renmeno.mdc.antivirus.AntiVirusController getAntiVirus() {
		return antiVirus;
	}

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
			messagingKeys.lockWith(getSecureContainer(), messaging);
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

	/** The badge's counts from the messages database, once messaging has made it (the main screen asks before it shows the badge). */
	public void updateMessagingCounts() {
		android.support.v7.ContactsMessagingDatabase db = messagesDatabase;
		if (db != null)
			setMessagingCounts(db.getNumUnread(), db.getMissedCallCount());
	}

	public synchronized com.renmeno.android.lib.common.MessagingKeys getMessagingKeys() {
		getMessaging();
		return messagingKeys;
	}

	/** The history was looked at: the missed-call notification (ASipBase's) goes away. */
	public void clearMissedCalls() {
		((android.app.NotificationManager) service.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(1900742675);
	}

	/**
	 * The policy's messaging flags reach the engine: messaging on or off, and secured (CTV1 on the
	 * wire, messages stored encrypted, the secure container's lock). Once secured, this device's key
	 * is published for its contacts.
	 */
	void applyMessagingPolicy(boolean enabled, boolean secured) {
		android.support.v7.MessagingContainer engine = getMessaging();
		if (engine.getMessagingEnabled() == enabled && engine.getSecured() == secured)
			return;
		engine.setMessagingEnabled(enabled, secured);
		if (secured) {
			try {
				messagingKeys.publish();
			} catch (android.support.v7.AppException e) {
				android.support.v7.Log2.warn("publish the messaging key", e);
			}
		}
		engine.triggerPoll(null);
	}

	/** This device's id on the messaging server. */
	public String getMessagingId() {
		String id = android.provider.Settings.Secure.getString(service.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		return id != null ? id : "device";
	}

	// calls

	/** Made once the service is up, so that the device is registered for incoming calls from the start. */
	private final boolean callsStarted = new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
		@Override
		public void run() {
			getSip();
		}
	});

	/** The SIP handler, or null when the build has no SIP support (R.string.sip_support). */
	public com.renmeno.clientAPI.CallHandler getSip() {
		return MDService.getDeviceManager().getSipHandler();
	}

	/** Places a call to the number; see ASipHandler.call for the status codes. */
	public int getCallStatus(String number) {
		com.renmeno.clientAPI.CallHandler handler = getSip();
		return handler == null ? 0 : ((com.renmeno.android.lib.ASipHandler) handler).call(number);
	}

	/** Registered with the voice server. */
	public boolean isConnected() {
		com.renmeno.clientAPI.CallHandler handler = getSip();
		return handler != null && ((com.renmeno.android.lib.ASipHandler) handler).isConnected();
	}

	/** Commands from the call screens; 9 gives up the call being placed or answered. */
	public void sendCommand(int command, long value) {
		com.renmeno.clientAPI.CallHandler handler = getSip();
		if (command == 9 && handler != null) {
			((com.renmeno.android.lib.ASipHandler) handler).cancel();
		}
	}

	// device reports
	private final java.util.concurrent.ExecutorService reports = java.util.concurrent.Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "reports");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** The network, cell, Wi-Fi and location reports, started with the first policy (the device has registered). */
	private NetworkReporter networkReporter;
	/** On the secure ROM, the app's side of its operating system updates. */
	private final UpdateController updates = UpdateController.start(MDService.getInstance(), MDService.getDeviceManager().getUpdateNotifier());
	private com.renmeno.clientAPI.Launcher launcher;
	private com.renmeno.clientAPI.TransferQueue homeScreen;
	private android.support.v7.AppList homeShortcuts;
	private String homeScreenText;

	/**
	 * Sends a report (its type and its values as query parameters) to the management server, off
	 * the caller's thread and in order; one that fails is logged and dropped.
	 */
	void report(final String type, final String values) {
		reports.execute(new Runnable() {
			@Override
			public void run() {
				String server = service.getString(com.renmeno.mdc.tatamdm.R.string.management_url);
				try {
					http.get(server + "/mdm/report?dei=" + encode(getDeviceId()) + "&type=" + type + "&" + values, null);
				} catch (Exception e) {
					android.support.v7.Log2.warn("report " + type + " to " + server + " failed", e);
				}
			}
		});
	}

	/** The device info the registrations read, made with the controller so that its phone listener has heard the signal strength by then. */
	private final com.renmeno.clientAPI.NetworkState networkState = MDService.getDeviceManager().getNetworkState();

	/** The device info and root state that the registration carries (AndroidDeviceInfo's getters by what they read). */
	private String deviceInfo() {
		final com.renmeno.clientAPI.NetworkState info = networkState;
		java.util.Map<String, java.util.concurrent.Callable<Object>> values = new java.util.LinkedHashMap<String, java.util.concurrent.Callable<Object>>();
		values.put("imei", info::getDeviceId);
		values.put("battery", info::getCount);
		values.put("storage_free", () -> info.getSlots()[0].freeBytes);
		values.put("storage_total", () -> info.getSlots()[0].totalBytes);
		values.put("carrier", info::getPath);
		values.put("signal", info::getLevel);
		values.put("roaming", info::isRoaming);
		values.put("rooted", info::isRooted);
		StringBuilder query = new StringBuilder();
		for (java.util.Map.Entry<String, java.util.concurrent.Callable<Object>> value : values.entrySet()) {
			try {
				query.append('&').append(value.getKey()).append('=').append(encode(String.valueOf(value.getValue().call())));
			} catch (Exception e) {
				// a value this device lacks (no SIM, no battery report) is left out
				query.setLength(query.lastIndexOf("&"));
			}
		}
		return query.toString();
	}

	/**
	 * The device parts of a policy, the first of which starts the reports: the power menu (system
	 * dialogs closed while it is off) and the home screen's web shortcuts (the bookmarks of the last
	 * policy are removed first; its launcher shortcuts stay).
	 */
	void applyDevicePolicy(org.w3c.dom.Element root) throws android.support.v7.AppException {
		com.renmeno.android.lib.SecurityServiceFactory deviceManager = MDService.getDeviceManager();
		if (networkReporter == null)
			networkReporter = new NetworkReporter(this, service, deviceManager);
		if (child(root, "power_menu_disabled") != null) {
			if (launcher == null)
				launcher = deviceManager.getLauncher();
			launcher.setPowerMenuDisabled(flag(root, "power_menu_disabled", false));
		}
		org.w3c.dom.Element home = child(root, "home_screen");
		if (home != null && !home.getTextContent().equals(homeScreenText)) {
			if (homeScreen == null)
				homeScreen = deviceManager.getTransferQueue();
			if (homeShortcuts != null)
				homeScreen.removeWebShortcuts(homeShortcuts);
			homeShortcuts = new android.support.v7.AppList();
			for (org.w3c.dom.Element e : elements(home, "web_shortcut")) {
				com.renmeno.clientAPI.Identity shortcut = new com.renmeno.clientAPI.Identity();
				shortcut.deviceId = childText(e, "url");
				shortcut.accountId = childText(e, "name");
				shortcut.active = true;
				homeShortcuts.add(shortcut);
			}
			homeScreen.addWebShortcuts(homeShortcuts);
			homeScreenText = home.getTextContent();
		}
	}
}
