package android.support.v7;

import java.util.Enumeration;

/**
 * Receives what SoftwarePolicy finds: a changed set of installed apps and the list results that
 * go back to the management server. Enumerations hold AppEntry items and may be null.
 */
public interface PolicyHost {
	/** The installed apps changed (see SoftwarePolicy.getAppName and applications.xml). */
	void refreshApps();

	/** all: the blacklist still in force; removed: entries no longer installed. */
	void reportBlackList(Enumeration all, Enumeration removed);

	/**
	 * whitelist: apps still to install; installed: apps now installed; toRemove: apps outside the
	 * exclusive list; removed: those of toRemove now gone; mode names the list ("exclusive").
	 */
	void reportWhiteList(Enumeration whitelist, Enumeration installed, Enumeration toRemove, Enumeration removed, String mode);
	/**
	 * Covers a blacklisted app with the lock screen; the policy's password unlocks it.
	 */
	void lockApp(AppInfo app, String password);
}
