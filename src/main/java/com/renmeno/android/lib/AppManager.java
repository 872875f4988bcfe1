/*
 * Installs, removes and launches apps for a device management client, and sets per-app permission
 * policies. It picks among the platform's privileged package calls, several optional device
 * connectors and a companion service. The public methods choose between silent and user-driven
 * paths. When a silent back end exists, the work goes through installApp or uninstallApp.
 * Otherwise an install, delete or store intent is either started directly or, when prompt text is
 * given, wrapped in a notification. Every notification for an app uses the hashCode of its package
 * id, so progress, result, prompt and cancel calls for one app replace each other, and permission
 * policies are built from RecordIterator group flags as a value map or a flat list, depending on
 * the secure ROM API level.
 */
package com.renmeno.android.lib;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.CommunitakeDynPolicy;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.AppInfo;
import android.support.v7.AppList;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;

import com.renmeno.android.lib.LG.LgGateServiceConnector;
import com.renmeno.android.lib.SAFE.SafeServiceConnector;
import com.renmeno.android.lib.Sony.SonyAdmin;
import com.renmeno.android.lib.common.ACTPushNotification;
import com.renmeno.android.lib.common.AppProcessManager;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.FileSystemAccess;
import com.renmeno.android.lib.common.Md5Util;
import com.renmeno.android.lib.secureROM.RenmenoHelper;
import com.renmeno.clientAPI.ContactList;
import com.renmeno.clientAPI.RecordIterator;
import com.renmeno.clientAPI.ScanRequest;
import com.renmeno.mdc.tatamdm.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The public overrides are the entry points; the private methods after "start private operations"
 * do the installing, waiting, notifying and policy building they share.
 */
public final class AppManager implements ContactList {
	/**
	 * Every notification, intent launch and package lookup in this class goes through this
	 * context.
	 */
	private Context context;
	/**
	 * Each device connector may be null, meaning that back end is absent. Install and uninstall
	 * test the connectors in a fixed order and use the first one present.
	 */
	private SafeServiceConnector samsungEdm;
	private LgGateServiceConnector lgEdm;
	/**
	 * getCapabilities checks this for null, but the policy methods call it directly, so they
	 * require it to be set.
	 */
	private RenmenoHelper secureRom;
	private SonyAdmin sonyEdm;

	private PackageManager packageManager;

	/**
	 * Both flags are read once in the constructor and never refreshed. hasInstallPermission
	 * selects the reflective install path ahead of every connector, and hasDeletePermission does
	 * the same for removal.
	 */
	private boolean hasInstallPermission = false;
	private boolean hasDeletePermission = false;

	private AppProcessManager appExplorer;
	/**
	 * Carries the UPDATING_CURRENT_APP_STORAGE marker from downloadAndInstall to the next
	 * construction of this class.
	 */
	AppSettingsStore settings;

	/**
	 * Holds the single scan session, or null when none runs; setScanRequest replaces or stops it.
	 */
	private ScanSession statusMonitor;

	com.renmeno.android.lib.common.PushHttpClient signatureVerifier = new com.renmeno.android.lib.common.PushHttpClient();

	/**
	 * Computes the file digest that installApp compares with the expected signature string.
	 */
	private Md5Util signatureCheck = new Md5Util();

	/**
	 * @param context the context to use
	 * @param samsungEdm the Samsung EDM connector
	 * @param lgEdm the LG EDM connector
	 * @param secureRom the secure ROM helper
	 * @param sonyEdm the Sony EDM connector
	 */
	public AppManager(Context context, SafeServiceConnector samsungEdm,
			LgGateServiceConnector lgEdm, RenmenoHelper secureRom, SonyAdmin sonyEdm) {
		// Construction does three things: it caches the two permission checks, creates the
		// settings store and runs the self-update confirmation once. Connectors may be passed as
		// null.
		this.context = context;
		this.samsungEdm = samsungEdm;
		this.lgEdm = lgEdm;
		this.secureRom = secureRom;
		this.sonyEdm = sonyEdm;

		appExplorer = new AppProcessManager(this.context);
		this.packageManager = this.context.getPackageManager();
		
		// check if we have SILENT_INSTALL permission
		if (this.packageManager.checkPermission(
				"android.permission.INSTALL_PACKAGES",
				this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			hasInstallPermission = true;
		}

		// check if we have SILENT_UNINSTALL permission
		if (this.packageManager.checkPermission(
				"android.permission.DELETE_PACKAGES",
				this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			hasDeletePermission = true;
		}

		settings = new AppSettingsStore(this.context);

		// downloadAndInstall stores the target version when this app updates itself. When the new
		// build starts and builds this class, the marker is found here and the update is
		// confirmed.
		try {
			// check if an update is expected
			String versionCode = settings.get("UPDATING_CURRENT_APP_STORAGE");
			if (versionCode != null) {
				// The marker is cleared before the versions are compared, so the report runs at
				// most once, even when the versions differ or a later step throws.
				settings.put("UPDATING_CURRENT_APP_STORAGE", null);
				// the update is complete, report success
				PackageInfo packageInfo = this.context.getPackageManager()
						.getPackageInfo(this.context.getPackageName(), 0);
				// Only an exact match of the running versionName with the stored version counts as
				// done. For example, stored "2.1" with running "2.1" reports success, while
				// running "2.0" reports nothing.
				if (packageInfo.versionName.equals(versionCode)) {
					AppInfo pkg = new AppInfo();
					pkg.id = this.context.getPackageName();
					pkg.name = this.context.getResources().getString(R.string.title);
					// A null file path makes waitForInstall poll for its minimum of ten one-second
					// checks and skip the cache cleanup.
					waitForInstall(true, pkg, pkg.id.hashCode(), null);
				}
			}
		} catch (Exception exc) {
			// Any failure here, including a null version name, is only logged, so construction
			// still completes.
			Log2.error("ASWManager check self update status", exc);
		}
	}

	@Override
	public void setScanRequest(ScanRequest val) {
		// A non-null request starts a new session owned by this manager. Null stops and drops the
		// current session, and does nothing if none is running.
		if (val != null) {
			statusMonitor = new ScanSession(this);
			statusMonitor.start(context, val);
		} else {
			if (statusMonitor != null) {
				statusMonitor.stop();
				statusMonitor = null;
			}
		}
	}

	@Override
	public boolean isSilentInstallSupported() {
		// True when at least one silent back end exists: our own install permission, either of the
		// first two connectors merely being present, the companion service reporting package
		// control, or the last connector both present and reporting support. installApp tests them
		// in a different order.
		return hasInstallPermission || samsungEdm != null
				|| CTService.getInstance().canManagePackages() || lgEdm != null
				|| (sonyEdm != null && sonyEdm.supportsPackageManagement());
	}

	@Override
	public void downloadAndInstall(AppInfo install, AppList urls, String prompt,
			String tempFile) throws AppException {
		// Only an update of this app itself sets the marker. The stored value is the target
		// version that the constructor compares after restart.
		if (install.id.equals(context.getPackageName())) {
			settings.put(
					"UPDATING_CURRENT_APP_STORAGE",
					install.version);
		}

		// download the app and install it
		Scaler thread = new Scaler(this, urls, install, tempFile, prompt);
		thread.start();
	}

	@Override
	public void installFromMarket(AppInfo install, AppList serviceSettings, String prompt)
			throws AppException {
		// Fails before the URL is examined when the store app is missing.
		if (!ACTPushNotification.hasMarketApp(context)) {
			throw new AppException("Device does not have google play");
		}
		// Only the first entry of the list is used.
		String url = (String) serviceSettings.iterator().next();
		// Both accepted forms are matched with contains, so the prefix may sit anywhere in the
		// string.
		if (!url.contains("market://details?id=") && !url
				.contains("market://play.google.com/store/apps/details?id=")) {
			throw new AppException("invalid market URL");
		}
		if (url.contains("market://play.google.com/store/apps/details?id=")) {
			// Keeps everything after the first '=' and puts the short prefix in front. For
			// example, the long form followed by id=com.example.app becomes the short prefix
			// followed by com.example.app.
			url = "market://details?id="
					+ url.substring(url.indexOf('=') + 1);
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse(url));
		// NEW_TASK is required because startActivity is called from a context that is not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With a prompt, the user opens the store page from the notification. Without one, any
		// earlier notification for the app is removed and the page opens at once.
		if (prompt != null) {
			showNotification(intent, install.name, prompt,
					install.id.hashCode());
		} else {
			cancelNotification(install.id.hashCode());
			context.startActivity(intent);
		}
	}

	@Override
	public void uninstall(AppInfo filter, String prompt) throws AppException {
		// The package name is preferred over the id. If neither is set, AppException is thrown
		// before anything else happens.
		String uri = null;
		if (filter.packageName != null) {
			uri = filter.packageName;
		} else if (filter.id != null) {
			uri = filter.id;
		} else {
			throw new AppException("missing package name");
		}

		// Silent removal goes through uninstallApp, which reports success by notification or
		// throws. Otherwise the system uninstall dialog is offered the same way installFromMarket
		// offers the store page.
		if (isSilentInstallSupported()) {
			this.uninstallApp(filter);
		} else {
			final Intent intent = new Intent(Intent.ACTION_DELETE,
					Uri.parse("package:" + uri));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (prompt != null) {
				showNotification(intent, filter.name, prompt,
						filter.id.hashCode());
			} else {
				cancelNotification(filter.id.hashCode());
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void uninstallSelf() throws AppException {
		// The silent path is taken only when neither of the first two connectors is set. With
		// either one present, the dialogs below are used even if another silent back end exists.
		if (isSilentInstallSupported() && samsungEdm == null && lgEdm == null) {
			AppInfo self = new AppInfo();
			self.id = context.getPackageName();
			this.uninstallApp(self);
		} else {
			// with Samsung or LG EDM the service app is removed first
			if (samsungEdm != null) {
				final Intent intent = new Intent(Intent.ACTION_DELETE,
						Uri.parse("package:com.renmeno.safeservice"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (lgEdm != null) {
				final Intent intent = new Intent(Intent.ACTION_DELETE,
						Uri.parse("package:com.renmeno.gateservice"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			// The dialog for this app is always started, after the service app's dialog when one
			// was started.
			final Intent intent = new Intent(Intent.ACTION_DELETE,
					Uri.parse("package:" + context.getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	@Override
	public boolean runApp(AppInfo filter) {
		boolean result = false;
		// Returns false without trying anything when the companion service cannot run apps.
		if (CTService.getInstance().canRunApps()) {
			// The preparation step is skipped only for this app's own package.
			if (!context.getPackageName().equals(filter.id)) {
				CTService.getInstance().prepareRun(filter.id);
			}
			result = CTService.getInstance().launchApp(filter.id);
		}
		return result;
	}
	
	@Override
	public void clearNotification(AppInfo resp) {
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The hashCode key removes whichever prompt, progress or result notification was posted
		// last for that app.
		manager.cancel(resp.id.hashCode());
	}
	
	@Override
	public void setDefaultPolicy(RecordIterator resp) throws AppException {
		// API levels above 3 use the value-map policy, levels 2 and 3 use the flat permission
		// list, and 1 or lower changes nothing. Before the default is set, this app's own package
		// gets a policy built from a freshly constructed RecordIterator. That call's result is
		// ignored; only a failed default update throws.
		if (secureRom.getApiVersion() > 3) {
			secureRom.getManager().dynPermSetPolicy(context.getPackageName(),
					AppManager.buildPolicy(new RecordIterator()));
			if (!secureRom.getManager().dynPermSetDefaultPolicy(
					AppManager.buildPolicy(resp))) {
				throw new AppException("dynPermSetDefaultPolicy");
			}
		} else if (secureRom.getApiVersion() > 1) {
			secureRom.getManager().dynPermSetPolicy(context.getPackageName(),
					AppManager.permissionsFor(new RecordIterator()));
			if (!secureRom.getManager().dynPermSetDefaultPolicy(
					AppManager.permissionsFor(resp))) {
				throw new AppException("dynPermSetDefaultPolicy");
			}
		}
	}
	
	@Override
	public void setAppPolicy(AppInfo info, RecordIterator resp) throws AppException {
		// Same version split as setDefaultPolicy. A false return from the ROM raises AppException
		// naming the package.
		if (secureRom.getApiVersion() > 3) {
			if (!secureRom.getManager().dynPermSetPolicy(info.id,
					AppManager.buildPolicy(resp))) {
				throw new AppException("dynPermSetPolicy " + info.id);
			}
		} else if (secureRom.getApiVersion() > 1) {
			if (!secureRom.getManager().dynPermSetPolicy(info.id,
					AppManager.permissionsFor(resp))) {
				throw new AppException("dynPermSetPolicy " + info.id);
			}
		}
	}

	@Override
	public void removeAppPolicy(AppInfo info) throws AppException {
		// Acts only at API 2 or higher; on older ROMs the call returns without doing anything.
		if (secureRom.getApiVersion() > 1) {
			if (!secureRom.getManager().dynPermRemovePolicy(info.id)) {
				throw new AppException("dynPermRemovePolicy " + info.id);
			}
		}
	}

	/**
	 * Starts from a fixed base of 21 (bits 0x1, 0x4 and 0x10) and ORs in optional bits. For
	 * example, a device with the store app and a silent back end, but without app launching or
	 * policy support, yields 21 | 2 | 8 = 31.
	 */
	@Override
	public int getCapabilities() {
		// capability bit flags
		int result = 21;
		if (ACTPushNotification.hasMarketApp(context)) {
			result |= 2;
		}
		if (isSilentInstallSupported()) {
			result |= 8;
		}
		if (CTService.getInstance().canRunApps()) {
			result |= 0x20;
		}
		// The policy bit needs a non-null secure ROM at API 2 or higher, the same level at which
		// the policy setters start to act.
		if (secureRom != null && secureRom.getApiVersion() > 1) {
			result |= 0x40;
		}
		return result;
	}

	/**
	 * Withdraws a request still waiting for the user: the install or uninstall notification of
	 * the app.
	 */
	@Override
	public void cancelRequest(AppInfo app) {
		// Because the same hashCode key is shared, this also clears any progress or result
		// notification for the app.
		cancelNotification(app.id.hashCode());
	}

	/** Clears the app's user data through the companion service; false where that cannot be done. */
	@Override
	public boolean clearUserData(AppInfo app) throws AppException {
		return CTService.getInstance().clearUserData(app.id);
	}

	// start private operations
	/**
	 * install an application, silently where supported
	 *
	 * @param file path to the apk file
	 * @param signature signature of package to be installed
	 * @param prompt text to display in notification bar if user interface is displayed to help
	 *            user with installation process
	 * @param notificationId id of the notification shown for this install
	 * @param info the app being installed
	 * @throws AppException if the signature mismatches or the silent install fails
	 */
	public void installApp(final String file, final String signature,
			String prompt, final int notificationId, AppInfo info)
			throws AppException {

		// verify file signature
		if (signature != null) {
			// The digest must equal signature exactly, since String.compareTo is case-sensitive. A
			// null signature skips verification.
			if (signatureCheck.hash(file).compareTo(signature) != 0) {
				throw new AppException("sha1 signature mismatch");
			}
		}

		if (isSilentInstallSupported()) {
			boolean success = true;
			String error = null;
			// The progress notification appears only for a non-null info; a null info also skips
			// waitForInstall below.
			if (info != null) {
				showProgressNotification(notificationId, info.name,
						LanguageStrings.getInstance().installing, true, true);
			}
			boolean changedState = false;
			// changedState is true only when this call moved the state from 0 to 1. Only such a
			// call puts it back to 0 afterwards, and a state that was already non-zero is left as
			// it was.
			if (secureRom != null) {
				// flag an install in progress if the install state is idle
				changedState = (secureRom.getManager()
						.getApplicationInstallState() == 0);
				if (changedState) {
					secureRom.getManager().setAppInstallState(1);
				}
			}
			// The first present back end wins: own permission, then the connectors and the
			// companion service in the order below. Only that back end is tried, and its failure
			// does not fall through to the next one.
			if (hasInstallPermission) {
				if (!silentInstall(file)) {
					error = "Silent install failed to install app";
					success = false;
				}
			} else if (samsungEdm != null) {
				success = samsungEdm.installApplication(file);
				if (!success) {
					error = "Samsung EDM failed to install app";
				}
			} else if (lgEdm != null) {
				success = lgEdm.installApplication(file);
				if (!success) {
					error = "LG EDM failed to install app";
				}
			} else if (CTService.getInstance().canManagePackages()) {
				success = CTService.getInstance().installPackage(file);
				if (!success) {
					error = "CT service failed to install app";
				}
			} else if (sonyEdm != null && sonyEdm.supportsPackageManagement()) {
				success = sonyEdm.installApk(file);
				if (!success) {
					error = "Sony EDM failed to install app";
				}
			} else {
				error = "silent install not supported";
			}
			if (info != null) {
				// Also called on failure. With success false it posts the failed notification at
				// once; with success true it polls until the package appears.
				waitForInstall(success, info, notificationId, file);
			}
			if (secureRom != null && changedState) {
				// restore the idle install state
				secureRom.getManager().setAppInstallState(0);
			}
			// Thrown only after the notification and the install state have been settled.
			if (!success) {
				throw new AppException(error);
			}
		} else {
			// Used when no silent back end exists: the package installer is asked to view the apk
			// file.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(file)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A prompt posts a notification whose tap starts the hand-off. It reads info.name, so
			// passing a prompt requires a non-null info.
			if (prompt != null) {
				showNotification(handOff(intent, file, info), info.name, prompt,
						notificationId);
			} else {
				cancelNotification(notificationId);
				context.startActivity(handOff(intent, file, info));
			}
		}
	}

	/**
	 * Where a downloaded app goes to the user: SafeInstallActivity, which installs this file or
	 * the store's copy. A file with no app (the safe install's own, the companion's) goes to the
	 * installer.
	 */
	private Intent handOff(Intent installer, String file, AppInfo info) {
		// Without an AppInfo there is no package to pass, so the installer intent is returned
		// unchanged.
		if (info == null) {
			return installer;
		}
		Intent safeInstall = new Intent(context, com.renmeno.mdc.SafeInstallActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("PARAM_FILE_PATH", file)
				.putExtra("PARAM_PACKAGE_NAME", info.id);
		// The server host is added only for AppEntry instances with at least one URL, and it comes
		// from the first one. For example, a URL whose host is files.example.com passes
		// files.example.com.
		if (info instanceof android.support.v7.AppEntry && ((android.support.v7.AppEntry) info).urls.iterator().hasNext()) {
			safeInstall.putExtra("PARAM_DOWNLOAD_SERVER_NAME",
					Uri.parse((String) ((android.support.v7.AppEntry) info).urls.iterator().next()).getHost());
		}
		return safeInstall;
	}
	
	/**
	 * attempt to silently install application use only with software root or on
	 * devices that allow silent install for your app
	 *
	 * @param fileLocation file to install
	 * @return true if successful
	 */
	private boolean silentInstall(String fileLocation) {
		// Every public method named installPackage is called with the same four arguments: the
		// file Uri, null, flag 2 and null. Overloads whose parameters don't fit throw and are
		// skipped, and the first one that accepts returns true. True only means the call returned;
		// waitForInstall's polling confirms the install itself.
		boolean retval = true;
		try {
			PackageManager pm = context.getPackageManager();
			// The permission is checked again at call time, separately from the value cached in
			// the constructor.
			if (pm.checkPermission("android.permission.INSTALL_PACKAGES",
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				for (Method method : pm.getClass().getMethods()) {
					if (method.getName().equals("installPackage")) {
						try {
							// flag 2 replaces an existing installation
							method.invoke(pm, Uri.fromFile(new File(
									fileLocation)), null, 2, null);
							return retval;
						} catch (Exception ignore) {
						}
					}
				}
			}
			// Reached when the permission is missing or no overload accepted the arguments.
			retval = false;
		} catch (Exception e) {
			Log2.error("silentInstall", e);
			retval = false;
		}
		return retval;
	}

	/**
	 * attempt to silently uninstall application use only with software root or
	 * on devices that allow silent uninstall for your app
	 *
	 * @param packageName package to uninstall
	 * @return true if successful
	 */
	private boolean silentUninstall(String packageName) {
		boolean retval = true;
		try {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission("android.permission.DELETE_PACKAGES",
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				// Unlike silentInstall, only the first public method named deletePackage is tried.
				// If it rejects the (String, null, 0) arguments, the outer catch logs the error
				// and returns false.
				for (Method method : pm.getClass().getMethods()) {
					if (method.getName().equals("deletePackage")) {
						method.invoke(pm, packageName, null, 0);
						return retval;
					}
				}
			}
			retval = false;
		} catch (Exception e) {
			Log2.error("silentUninstall", e);
			retval = false;
		}
		return retval;
	}

	/**
	 * show an install/uninstall notification in the notification bar
	 *
	 * @param intent intent to launch when the notification is clicked
	 * @param title notification title
	 * @param message text to display in notification
	 * @param notificationId notification id
	 */
	private void showNotification(Intent intent, String title, String message,
			int notificationId) {
		final NotificationManager service = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder my_notif = new NotificationCompat.Builder(
				context);
		my_notif.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.notification_icon);
		// Auto-cancel removes it once tapped. Posting again with the same id replaces it.
		my_notif.setAutoCancel(true);

		final PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, intent, 0);
		my_notif.setContentIntent(contentIntent);
		service.notify(notificationId, my_notif.build());
	}

	/**
	 * remove a notification from notification bar
	 *
	 * @param id ID of the notification
	 */
	private void cancelNotification(int id) {
		final NotificationManager service = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		service.cancel(id);
	}

	/**
	 * Wait until an app is installed and update its notification
	 *
	 * @param isSilent whether or not it is a silent install
	 * @param removal the app being installed
	 * @param notificationId notification id
	 * @param originalFileLoc the apk file that was used to install, removed
	 *            from the cache afterwards
	 * @throws AppException if the installed state cannot be checked
	 */
	private void waitForInstall(boolean isSilent, final AppInfo removal,
			int notificationId, String originalFileLoc) throws AppException {
		// A false isSilent skips polling and goes straight to the failure notification at the end.
		if (isSilent) {
			boolean appInstalled = false;
			final NotificationManager notifyService = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final long fileSize = originalFileLoc != null ? new File(originalFileLoc).length() : 0;
			// wait ten seconds plus ten seconds per megabyte of the apk
			int count = (int) (fileSize / 1000000) * 10 + 10;
			// Stops at the first check that sees the expected version installed. The
			// post-decrement runs exactly count iterations.
			while (!appInstalled && (count-- > 0)) {
				try {
					// An interruption is ignored, so the wait keeps its full budget.
					Thread.sleep(1000);
				} catch (final InterruptedException e) {
				}
				try {
					appInstalled = appExplorer.isInstalledWithVersion(removal,
							true);
				} catch (RuntimeException exp) {
					Log2.error("m_applicationExplorer.isInstalled", exp);
					// A failing check removes the ongoing progress notification before the
					// exception propagates.
					notifyService.cancel(notificationId);
					throw exp;
				}
			}

			// The apk is cleared whether or not the app appeared.
			if (originalFileLoc != null) {
				AppManager.clearCache(originalFileLoc);
			}
			if (appInstalled) {
				// Tapping the result launches the installed app. The same id replaces the ongoing
				// progress notification.
				final Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(removal.id);
				final NotificationCompat.Builder my_notif = new NotificationCompat.Builder(
						context);
				my_notif.setContentTitle(removal.name)
						.setContentText(LanguageStrings.getInstance().installSuccess)
						.setSmallIcon(R.drawable.notification_icon);
				my_notif.setAutoCancel(true);
				my_notif.setOngoing(false);
				final PendingIntent contentIntent = PendingIntent.getActivity(
						this.context, 0, intent, 0);
				my_notif.setContentIntent(contentIntent);
				notifyService.notify(notificationId, my_notif.build());
				return;
			}
		}
		// Reached on timeout or when isSilent is false. It replaces the progress notification with
		// a failure notification that is not ongoing.
		showProgressNotification(notificationId, removal.name,
				LanguageStrings.getInstance().installFailed, false, false);
	}

	/**
	 * show progress in notification bar
	 * @param id notification id
	 * @param title notification title
	 * @param message notification text
	 * @param marquee if true shows an indeterminate progress bar
	 * @param ongoing if true the notification is ongoing
	 */
	private void showProgressNotification(int id, String title, String message,
			boolean marquee, boolean ongoing) {
		final NotificationCompat.Builder my_notif = new NotificationCompat.Builder(
				context);
		my_notif.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(R.drawable.notification_icon);
		my_notif.setAutoCancel(true);
		// An ongoing notification cannot be swiped away, which keeps the install progress visible
		// while the silent install runs.
		my_notif.setOngoing(ongoing);
		if (marquee) {
			// Max 0 and progress 0 with the indeterminate flag give a moving bar with no
			// percentage.
			my_notif.setProgress(0, 0, true);
		}
		final PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, new Intent(), 0);
		my_notif.setContentIntent(contentIntent);
		final NotificationManager service = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		service.notify(id, my_notif.build());
	}

	/**
	 * Builds a dynamic permission policy from the given settings
	 *
	 * @param filter permission group settings
	 * @return the policy
	 */
	@SuppressLint("InlinedApi")
	private static CommunitakeDynPolicy buildPolicy(RecordIterator filter) {
		// Each group's permissions get their values through addPolicy in turn, and a later put for
		// the same key overwrites an earlier one. The providers group passes an empty list, so its
		// flag adds nothing. The notification group is always enabled with secure mode off.
		CommunitakeDynPolicy buildPolicy = new CommunitakeDynPolicy();
		addPolicy(buildPolicy, AppManager.systemPermissions(), filter.system,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.networkPermissions(), filter.network,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.accountPermissions(), filter.accounts,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.contactPermissions(), filter.contacts,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.calendarPermissions(), filter.calendar,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.locationPermissions(), filter.location,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.smsPermissions(), filter.sms,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.phonePermissions(), filter.phone,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.storagePermissions(), filter.storage,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.cameraPermissions(), filter.camera,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.microphonePermissions(), filter.microphone,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.wifiPermissions(), filter.wifi,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.bluetoothPermissions(), filter.bluetooth,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.bodySensorPermissions(), filter.bodySensors,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.miscPermissions(), filter.misc,
				filter.secureMode);
		addPolicy(buildPolicy, new ArrayList<String>(), filter.providers,
				filter.secureMode);
		addPolicy(buildPolicy, AppManager.systemServicePermissions(),
				filter.systemServices, filter.secureMode);
		addPolicy(buildPolicy, AppManager.notificationPermissions(), true,
				false);

		// READ_CONTACTS is always present because contactPermissions adds it, so get() is non-null
		// here. When the contacts group is disabled (1, or Integer.MIN_VALUE in secure mode), both
		// call-log permissions are forced to 1 even if the phone group enabled them. For example,
		// with contacts off and phone on, READ_CALL_LOG goes from 0 to 1.
		if (buildPolicy.getPolicyMap()
				.get(android.Manifest.permission.READ_CONTACTS).intValue() == Integer.MIN_VALUE
				|| buildPolicy
						.getPolicyMap()
						.get(android.Manifest.permission.READ_CONTACTS)
						.intValue() == 1) {
			buildPolicy.getPolicyMap().put(
					android.Manifest.permission.READ_CALL_LOG,
					1);
			buildPolicy.getPolicyMap().put(
					android.Manifest.permission.WRITE_CALL_LOG,
					1);
		}

		return buildPolicy;
	}

	@SuppressLint("InlinedApi")
	private static List<String> systemPermissions() {
		// Each group builder returns a new list on every call, so callers may add to or change it
		// without affecting later calls.
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.KILL_BACKGROUND_PROCESSES");
		permissions.add("android.permission.REORDER_TASKS");
		permissions.add("android.permission.RECEIVE_BOOT_COMPLETED");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> networkPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.ACCESS_NETWORK_STATE");
		permissions.add("android.permission.CHANGE_NETWORK_STATE");
		permissions.add("android.permission.INTERNET");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> accountPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.AUTHENTICATE_ACCOUNTS");
		permissions.add("android.permission.GET_ACCOUNTS");
		permissions.add("android.permission.MANAGE_ACCOUNTS");
		permissions.add("android.permission.READ_LOGS");
		permissions.add("android.permission.READ_PROFILE");
		permissions.add("android.permission.READ_USER_DICTIONARY");
		permissions.add("android.permission.SUBSCRIBED_FEEDS_READ");
		permissions.add("android.permission.SUBSCRIBED_FEEDS_WRITE");
		permissions.add("android.permission.USE_CREDENTIALS");
		permissions.add("android.permission.WRITE_PROFILE");
		permissions.add("android.permission.WRITE_USER_DICTIONARY");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> contactPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.READ_CONTACTS");
		permissions.add("android.permission.WRITE_CONTACTS");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> calendarPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.READ_CALENDAR");
		permissions.add("android.permission.WRITE_CALENDAR");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> locationPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.ACCESS_COARSE_LOCATION");
		permissions.add("android.permission.ACCESS_FINE_LOCATION");
		permissions.add("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
		permissions.add("android.permission.ACCESS_MOCK_LOCATION");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> smsPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.READ_SMS");
		permissions.add("android.permission.WRITE_SMS");
		permissions.add("android.permission.SEND_SMS");
		permissions.add("android.permission.RECEIVE_SMS");
		permissions.add("android.permission.RECEIVE_MMS");
		permissions.add("android.permission.RECEIVE_WAP_PUSH");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> phonePermissions() {
		List<String> permissions = new ArrayList<String>();
		// Both call-log entries here can be overridden by buildPolicy after this group, depending
		// on the contacts setting.
		permissions.add("android.permission.CALL_PHONE");
		permissions.add("android.permission.PROCESS_OUTGOING_CALLS");
		permissions.add("android.permission.READ_CALL_LOG");
		permissions.add("android.permission.READ_PHONE_STATE");
		permissions.add("android.permission.USE_SIP");
		permissions.add("android.permission.WRITE_CALL_LOG");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> storagePermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.MANAGE_DOCUMENTS");
		permissions.add("android.permission.MODIFY_AUDIO_SETTINGS");
		permissions.add("android.permission.READ_EXTERNAL_STORAGE");
		permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
		permissions.add("android.permission.CLEAR_APP_CACHE");
		permissions.add("android.permission.CLEAR_APP_USER_DATA");
		permissions.add("android.permission.GET_PACKAGE_SIZE");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> cameraPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.CAMERA");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> microphonePermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.RECORD_AUDIO");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> wifiPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.ACCESS_WIFI_STATE");
		permissions.add("android.permission.CHANGE_WIFI_STATE");
		permissions.add("android.permission.CHANGE_WIFI_MULTICAST_STATE");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> bluetoothPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.BLUETOOTH");
		permissions.add("android.permission.BLUETOOTH_ADMIN");
		permissions.add("android.permission.BLUETOOTH_PRIVILEGED");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> bodySensorPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.BODY_SENSORS");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> miscPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("com.android.voicemail.permission.ADD_VOICEMAIL");
		permissions.add("com.android.launcher.permission.UNINSTALL_SHORTCUT");
		permissions.add("com.android.voicemail.permission.WRITE_VOICEMAIL");
		permissions.add("com.android.voicemail.permission.READ_VOICEMAIL");
		permissions.add("android.permission.BATTERY_STATS");
		permissions.add("android.permission.READ_SYNC_SETTINGS");
		permissions.add("android.permission.READ_SYNC_STATS");
		permissions.add("android.permission.SET_TIME_ZONE");
		permissions.add("android.permission.SET_WALLPAPER");
		permissions.add("android.permission.SET_WALLPAPER_HINTS");
		permissions.add("android.permission.WRITE_SETTINGS");
		permissions.add("android.permission.WRITE_SYNC_SETTINGS");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> systemServicePermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("android.permission.BIND_ACCESSIBILITY_SERVICE");
		permissions.add("android.permission.BIND_DEVICE_ADMIN");
		permissions.add("android.permission.BIND_NFC_SERVICE");
		permissions.add("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
		permissions.add("android.permission.BIND_PRINT_SERVICE");
		permissions.add("android.permission.BIND_REMOTEVIEWS");
		permissions.add("android.permission.BIND_TEXT_SERVICE");
		permissions.add("android.permission.BIND_TV_INPUT");
		permissions.add("android.permission.BIND_VOICE_INTERACTION");
		permissions.add("android.permission.BIND_VPN_SERVICE");
		permissions.add("android.permission.BIND_WALLPAPER");
		permissions.add("android.permission.BROADCAST_STICKY");
		permissions.add("android.permission.CHANGE_CONFIGURATION");
		permissions.add("android.permission.DISABLE_KEYGUARD");
		permissions.add("android.permission.EXPAND_STATUS_BAR");
		permissions.add("android.permission.FLASHLIGHT");
		permissions.add("com.android.launcher.permission.INSTALL_SHORTCUT");
		permissions.add("android.permission.NFC");
		permissions.add("android.permission.READ_HISTORY_BOOKMARKS");
		permissions.add("com.android.alarm.permission.SET_ALARM");
		permissions.add("android.permission.SYSTEM_ALERT_WINDOW");
		permissions.add("android.permission.TRANSMIT_IR");
		permissions.add("android.permission.VIBRATE");
		permissions.add("android.permission.WAKE_LOCK");
		permissions.add("android.permission.WRITE_HISTORY_BOOKMARKS");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> notificationPermissions() {
		List<String> permissions = new ArrayList<String>();
		// Added to every policy map and permission list, whatever the filter flags say.
		permissions.add("android.permission.ACCESS_NOTIFICATIONS");
		permissions.add("android.permission.RECEIVE_EMERGENCY_BROADCAST");
		return permissions;
	}

	@SuppressLint("InlinedApi")
	private static List<String> permissionsFor(RecordIterator filter) {
		// This flat form serves ROM API 2 and 3. It holds the names of every enabled group plus
		// the notification group. Unlike buildPolicy, it has no entries for disabled groups, no
		// secure-mode values and no call-log override.
		List<String> permissions = new ArrayList<String>();
		if (filter.system)
			permissions.addAll(systemPermissions());
		if (filter.network)	// network
			permissions.addAll(networkPermissions());
		if (filter.accounts)	// accounts
			permissions.addAll(accountPermissions());
		if (filter.contacts)	// contacts
			permissions.addAll(contactPermissions());
		if (filter.calendar)	// calendar
			permissions.addAll(calendarPermissions());
		if (filter.location)	// location
			permissions.addAll(locationPermissions());
		if (filter.sms)	// sms
			permissions.addAll(smsPermissions());
		if (filter.phone)	// phone
			permissions.addAll(phonePermissions());
		if (filter.storage)	// storage
			permissions.addAll(storagePermissions());
		if (filter.camera)	// camera
			permissions.addAll(cameraPermissions());
		if (filter.microphone)	// microphone
			permissions.addAll(microphonePermissions());
		if (filter.wifi)	// wifi
			permissions.addAll(wifiPermissions());
		if (filter.bluetooth)	// bluetooth
			permissions.addAll(bluetoothPermissions());
		if (filter.bodySensors)	// body sensors
			permissions.addAll(bodySensorPermissions());
		if (filter.misc)	// miscellaneous
			permissions.addAll(miscPermissions());
		// Adds nothing, since the providers group has no names.
		if (filter.providers)	// provider access
			permissions.addAll(new ArrayList<String>());
		if (filter.systemServices)	// system services
			permissions.addAll(systemServicePermissions());

		permissions.addAll(notificationPermissions());
		return permissions;
	}

	/**
	 * Add a list of permissions to the specified policy; the value is 0 when
	 * enabled, Integer.MIN_VALUE for the listed sensitive permissions in
	 * secure mode and 1 otherwise
	 *
	 * @param policy the policy to fill
	 * @param permissions the permissions to add
	 * @param enable whether the group is enabled
	 * @param secureMode whether secure mode is on
	 */
	private static void addPolicy(CommunitakeDynPolicy policy,
			List<String> permissions, boolean enable, boolean secureMode) {
		// For example, with the location group disabled and secureMode on, ACCESS_FINE_LOCATION
		// gets Integer.MIN_VALUE while ACCESS_MOCK_LOCATION gets 1. With the group enabled, both
		// get 0 whatever secureMode is.
		for (String permission : permissions) {
			int polVal = 0;
			if (!enable) {
				polVal = 1;
				if (secureMode) {
					boolean disableSecureMode = false;
					if (permission
							.equals(android.Manifest.permission.READ_PHONE_STATE)) {
						disableSecureMode = true;
					} else if (permission
							.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						disableSecureMode = true;
					} else if (permission
							.equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						disableSecureMode = true;
					} else if (permission
							.equals(android.Manifest.permission.ACCESS_WIFI_STATE)) {
						disableSecureMode = true;
					} else if (permission
							.equals(android.Manifest.permission.READ_CONTACTS)) {
						disableSecureMode = true;
					}
					if (disableSecureMode) {
						polVal = Integer.MIN_VALUE;
					} else {
						polVal = 1;
					}
				}
			}
			// Writes through the map returned by getPolicyMap, overwriting any value already set
			// for this permission by an earlier group.
			policy.getPolicyMap().put(permission, polVal);
		}
	}

	private static void clearCache(String filePath) {
		// Any exception from FileSystemAccess is dropped, so cleanup never changes the install
		// result that waitForInstall reports.
		FileSystemAccess fs = new FileSystemAccess();
		try {
			fs.putWithPriority(filePath, null, 1);
		} catch (Exception ignore) {
			// swallowed
		}
	}

	/**
	 * uninstall an app
	 * 
	 * @param removal
	 *            app settings of the app being removed
	 * @throws AppException
	 *             in case of an error
	 */
	private void uninstallApp(AppInfo removal) throws AppException {
		boolean success = true;
		String error = null;
		// Uses the same back-end order as installApp, except that the first branch depends on the
		// delete permission. Only the first available back end is tried.
		if (this.hasDeletePermission) {
			if (!silentUninstall(removal.id)) {
				error = "Silent uninstall failed to remove app " + removal.id;
				success = false;
			}
		} else if (samsungEdm != null) {
			success = samsungEdm.uninstallApplication(removal.id);
			if (!success) {
				error = "Samsung EDM failed to uninstall " + removal.id;
			}
		} else if (lgEdm != null) {
			success = lgEdm.uninstallApplication(removal.id);
			if (!success) {
				error = "LG EDM failed to uninstall " + removal.id;
			}
		} else if (CTService.getInstance().canManagePackages()) {
			success = CTService.getInstance().uninstallPackage(removal.id);
			if (!success) {
				error = "CT service failed to uninstall " + removal.id;
			}
		} else if (sonyEdm != null && sonyEdm.supportsPackageManagement()) {
			success = sonyEdm.uninstallApk(removal.id);
			if (!success) {
				error = "Sony EDM failed to uninstall " + removal.id;
			}
		} else {
			// With no back end present the removal fails with AppException.
			success = false;
			error = "silent uninstall not supported";
		}
		if (success) {
			// On success, a notification that is not ongoing, with the removal message, replaces
			// any notification for the app under the same hashCode key.
			showProgressNotification(removal.id.hashCode(), removal.name, 
					LanguageStrings.getInstance().unauthorizedRemoved, false, false);
		} else {
			throw new AppException(error);
		}
	}
}
