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

	/**
	 * The installer, lib.AppManager (generic path: no vendor connector). It is looked up by name
	 * because it needs the push part's ACTPushNotification; once both are in the build this can
	 * read new AppManager(service, null, null, null, null). null while it is missing.
	 */
	private com.renmeno.clientAPI.ContactList createInstaller() {
		try {
			return (com.renmeno.clientAPI.ContactList) Class.forName("com.renmeno.android.lib.AppManager")
					.getConstructors()[0].newInstance(service, null, null, null, null);
		} catch (Exception e) {
			android.support.v7.Log2.warn("app installer not available: " + e);
			return null;
		}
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

	/** Policy actions, newest first (bx rows). */
	public java.util.Vector getHistory() {
		return getSoftwarePolicy().getHistory();
	}

	// device security

	// secure browser

	// antivirus

	// secure container

	// messaging

	// calls
}
