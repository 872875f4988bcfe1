package com.renmeno.mdc;

import android.content.Context;
import android.content.Intent;
import android.support.v7.AppEntry;
import android.support.v7.AppInfo;
import android.support.v7.PolicyHost;

import java.util.Enumeration;
import java.util.Vector;

import de.greenrobot.event.EventBus;

/**
 * Takes the app policy's results. Changes of the installed apps are posted on the event bus
 * (AppsChangedEvent) so open screens reload; the list reports are kept (as app ids) until the sync
 * with the management server takes them (takeBlackListReport, takeWhiteListReport). Blacklisted
 * apps are locked behind AppLockActivity.
 */
public class AppPolicyHost implements PolicyHost {
	private final Context context;

	AppPolicyHost(Context context) {
		this.context = context;
	}

	/** Posted when the installed apps changed. */
	public static final class AppsChangedEvent {
	}

	/** Blacklist report: ids still blacklisted and ids removed from the device. */
	public static final class BlackListReport {
		public final Vector<String> blacklist;
		public final Vector<String> removed;

		BlackListReport(Vector<String> blacklist, Vector<String> removed) {
			this.blacklist = blacklist;
			this.removed = removed;
		}
	}

	/** Required-list report: ids to install, installed, outside the exclusive list, removed. */
	public static final class WhiteListReport {
		public final Vector<String> whitelist;
		public final Vector<String> installed;
		public final Vector<String> toRemove;
		public final Vector<String> removed;
		public final String mode;

		WhiteListReport(Vector<String> whitelist, Vector<String> installed, Vector<String> toRemove, Vector<String> removed, String mode) {
			this.whitelist = whitelist;
			this.installed = installed;
			this.toRemove = toRemove;
			this.removed = removed;
			this.mode = mode;
		}
	}

	private BlackListReport blackListReport;
	private WhiteListReport whiteListReport;

	@Override
	public void refreshApps() {
		EventBus.getDefault().post(new AppsChangedEvent());
	}

	@Override
	public synchronized void reportBlackList(Enumeration all, Enumeration removed) {
		blackListReport = new BlackListReport(ids(all), ids(removed));
	}

	@Override
	public synchronized void reportWhiteList(Enumeration whitelist, Enumeration installed, Enumeration toRemove, Enumeration removed, String mode) {
		whiteListReport = new WhiteListReport(ids(whitelist), ids(installed), ids(toRemove), ids(removed), mode);
	}

	/** Starts the lock screen over the app, as its own task, with the password that unlocks it. */
	@Override
	public void lockApp(AppInfo app, String password) {
		Intent intent = new Intent(context, AppLockActivity.class);
		intent.putExtra("BUNDLE_PASSWORD_STR", password);
		intent.putExtra("BUNDLE_LOCK_APP_ID", app.id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/** The last blacklist report not yet taken, or null. */
	public synchronized BlackListReport takeBlackListReport() {
		BlackListReport report = blackListReport;
		blackListReport = null;
		return report;
	}

	/** The last required-list report not yet taken, or null. */
	public synchronized WhiteListReport takeWhiteListReport() {
		WhiteListReport report = whiteListReport;
		whiteListReport = null;
		return report;
	}

	private static Vector<String> ids(Enumeration apps) {
		Vector<String> ids = new Vector<String>();
		while (apps != null && apps.hasMoreElements()) {
			ids.addElement(((AppEntry) apps.nextElement()).id);
		}
		return ids;
	}
}
