package com.renmeno.android.lib.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Client side of the companion service (a separate privileged app, installed through
 * CTServiceInstallActivity) that can install and remove packages, start apps and read other
 * apps' processes for this app. While the companion is not on the device every capability is
 * false and the library takes its other paths. Only the members the app policy uses are here.
 */
public final class CTService {
	/** Package of the companion service. */
	public static final String PACKAGE = "com.renmeno.ctservice";

	private static CTService instance = new CTService(null);

	final Context context;

	private CTService(Context context) {
		this.context = context;
	}

	/** Called once by the application; registerPackage asks the companion to accept this app. */
	public static synchronized void init(Context context, boolean registerPackage) {
		instance = new CTService(context.getApplicationContext());
	}

	public static CTService getInstance() {
		return instance;
	}

	/** Whether the companion service is installed on the device. */
	public boolean b() {
		return isRunning();
	}

	public boolean isRunning() {
		if (context == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the companion has accepted this app (it then acts for it). */
	public boolean isActivated() {
		return false;
	}

	public boolean canManagePackages() {
		return isActivated();
	}

	public boolean canRunApps() {
		return isActivated();
	}

	public boolean hasProcessAccess() {
		return isActivated();
	}

	public boolean installPackage(String apkPath) {
		return false;
	}

	public boolean uninstallPackage(String packageName) {
		return false;
	}

	public void prepareRun(String packageName) {
	}

	public boolean launchApp(String packageName) {
		return false;
	}

	public boolean clearUserData(String packageName) {
		return false;
	}

	/** RunningAppProcessInfo items, as ActivityManager gives them for this app only. */
	public List getRunningAppProcesses() {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
	}

	/** RunningTaskInfo items, front task first. */
	public List getRunningTasks() {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
	}
}
