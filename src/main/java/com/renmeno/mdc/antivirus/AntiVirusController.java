package com.renmeno.mdc.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.ListedApp;

import com.renmeno.android.lib.MDAntiVirus;
import com.renmeno.clientAPI.AntiVirusListener;
import com.renmeno.clientAPI.AppStorage;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The antivirus as the screens see it: owns the engine (MDAntiVirus), listens to its scans and
 * updates, and keeps the infected apps not yet handled (unresolved) and those the user chose to
 * keep (ignored). Real-time scanning of new and replaced apps runs from its creation.
 */
public class AntiVirusController implements AntiVirusListener {
	private final Context context;
	private final MDAntiVirus antiVirus;
	private final android.content.SharedPreferences settings;
	private final Vector<ListedApp> unresolved = new Vector<ListedApp>();
	private final Vector<ListedApp> ignored = new Vector<ListedApp>();
	private volatile boolean updating, scanning;
	private volatile Date lastScanTime;

	public AntiVirusController(Context context) {
		this.context = context;
		antiVirus = com.renmeno.mdc.MDService.getDeviceManager().getAntiVirus();
		// the store the engine writes its update time to (AppSettingsStore: the default preferences)
		settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		antiVirus.setListener(this);
		antiVirus.setRealTimeScan(true);
		IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		removed.addDataScheme("package");
		context.registerReceiver(new PackageRemovedReceiver(), removed);
	}

	/** Scans the installed apps, the system apps too when deep; AppException when no virus data is loaded. */
	public void startScan(boolean deep) throws AppException {
		scanning = true;
		try {
			antiVirus.setProtection(deep);
		} catch (AppException e) {
			scanning = false;
			throw e;
		}
	}

	/** Updates the virus data from the server; AppException while an update is running. */
	public synchronized void startUpdate() throws AppException {
		if (updating) throw new AppException("update running");
		updating = true;
		// an update the user starts may use any connection
		antiVirus.setScheduledScan(false);
	}

	/** Asks the user to uninstall the app; the lists drop it once it is gone. */
	public void removeApp(String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Moves the app from the unresolved list to the ignored one. */
	public synchronized void ignoreApp(String packageName) {
		if (remove(unresolved, packageName) && find(ignored, packageName) == null) ignored.add(new ListedApp(packageName, new Date()));
	}

	public boolean isUpdating() {
		return updating;
	}

	public boolean isScanning() {
		return scanning;
	}

	/** The end of the last full scan; null when none ran since the start. */
	public Date getLastScanTime() {
		return lastScanTime;
	}

	/** The time of the last update that loaded new virus data; null when there was none. */
	public Date getLastUpdateTime() {
		String millis = settings.getString("DALVAVIO_UPDATE_DATE_STORAGE", null);
		return millis != null ? new Date(Long.parseLong(millis)) : null;
	}

	public synchronized Vector<ListedApp> getUnresolvedApps() {
		return new Vector<ListedApp>(unresolved);
	}

	public synchronized Vector<ListedApp> getIgnoredApps() {
		return new Vector<ListedApp>(ignored);
	}

	public String getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
	}

	public String getEngineInfo() {
		return antiVirus.getDatabaseVersion();
	}

	// ///////////////////////////////
	// The engine's callbacks
	// ///////////////////////////////

	@Override
	public void onUpdateProgress(long totalBytes, long bytes) {
	}

	@Override
	public void onUpdateStatus(int status) {
		updating = false;
		// 0 updated, 1 already up to date: the data is current
		if (status == 0 || status == 1) antiVirus.showAlertNotification(null);
	}

	@Override
	public void onScanProgress(List installedAppList, int requestId, int appCount, int result) {
		boolean unchecked = false;
		synchronized (this) {
			for (Object o : installedAppList) {
				AppStorage app = (AppStorage) o;
				if (app.status == 1) {
					if (find(unresolved, app.id) == null && find(ignored, app.id) == null) unresolved.add(new ListedApp(app.id, new Date()));
				} else if (app.status == 0) {
					remove(unresolved, app.id);
					remove(ignored, app.id);
				} else if (app.status == 5) {
					unchecked = true;
				}
			}
		}
		if (requestId == 1) {
			lastScanTime = new Date();
			scanning = false;
			return;
		}
		// Real-time scan of an added (2) or replaced (3) app: a new infected app is offered for
		// uninstall straight away, a replaced one opens the antivirus screen to handle it.
		for (Object o : installedAppList) {
			AppStorage app = (AppStorage) o;
			if (app.status == 1 && find(ignored, app.id) == null) antiVirus.showAppNotification(label(app.id), app.id, requestId == 2);
		}
		if (unchecked && getLastUpdateTime() == null) antiVirus.showAlertNotification(LanguageStrings.getInstance().antiVirusNeverUpdated);
		antiVirus.onAntiVirusEvent();
	}

	@Override
	public void onScanComplete(List fileList, int fileCount) {
	}

	@Override
	public void onFileScanned(String appId, int appTotal, int appsDone) {
	}

	/** A listed app that was uninstalled leaves the lists, with a notification that it is gone. */
	final void packageRemoved(String packageName) {
		boolean listed;
		synchronized (this) {
			listed = remove(unresolved, packageName) | remove(ignored, packageName);
		}
		if (listed) {
			antiVirus.showScanNotification(null, packageName);
			antiVirus.onAntiVirusEvent();
		}
	}

	private String label(String packageName) {
		try {
			return getAppLabel(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	private static ListedApp find(Vector<ListedApp> list, String packageName) {
		for (ListedApp app : list) if (app.a.equals(packageName)) return app;
		return null;
	}

	private static boolean remove(Vector<ListedApp> list, String packageName) {
		ListedApp app = find(list, packageName);
		return app != null && list.remove(app);
	}

	private final class PackageRemovedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Uri data = intent.getData();
			if (data != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) packageRemoved(data.getSchemeSpecificPart());
		}
	}
}
