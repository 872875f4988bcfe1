package com.renmeno.mdc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renmeno.android.lib.SecurityServiceFactory;

/**
 * The app's hub service: created by the app, it owns the parts that every screen reaches through
 * getInstance().
 */
public class MDService extends Service {
	private static MDService instance;
	private SyncController controller;
	// device security: the device-management core (restrictions, password policy, lock, wipe)
	private SecurityServiceFactory deviceManager;

	public static MDService getInstance() {
		return instance;
	}

	/** The one controller behind the screens' getController() calls. */
	public SyncController getController() {
		return controller;
	}

	/** The device-management core; null while the service is not running. */
	public static SecurityServiceFactory getDeviceManager() {
		return instance == null ? null : instance.deviceManager;
	}

	/** Starts the service (a companion service that registered the admin starts the app this way). */
	public static void start(android.content.Context context) {
		context.startService(new Intent(context, MDService.class));
	}

	/** The vendor's app manager that installs the companion service (CTServiceInstallActivity); null until a vendor asks. */
	static com.renmeno.android.lib.AppManager companionInstaller;

	/**
	 * Starts the service and gets the companion service installed through the vendor's app manager:
	 * a vendor companion that registered the admin before the companion service was activated
	 * starts the app this way. The install screen downloads the companion into the shared cache; once
	 * the vendor's install adds the companion's package, CompanionAddedReceiver takes it up.
	 */
	public static void start(android.content.Context context, com.renmeno.android.lib.AppManager appManager) {
		companionInstaller = appManager;
		start(context);
		java.io.File apk = new java.io.File(context.getExternalCacheDir(), "CTRemoteControlService.apk");
		context.startActivity(new Intent(context, CTServiceInstallActivity.class).putExtra("BROADCAST_FILE_PATH", apk.getPath())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		android.content.IntentFilter added = new android.content.IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		context.getApplicationContext().registerReceiver(new CompanionAddedReceiver(), added);
	}

	/**
	 * Takes the companion service up once the vendor's install has added its package: binds it with
	 * this package registered, and closes the install screen (its broadcast, type 1000).
	 */
	static final class CompanionAddedReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			Intent service = new Intent("com.renmeno.android.CTService").setPackage(intent.getData().getSchemeSpecificPart());
			if (context.getPackageManager().resolveService(service, 0) == null) return; // another package
			context.unregisterReceiver(this);
			com.renmeno.android.lib.common.CTService.init(context, true);
			context.sendBroadcast(new Intent("com.renmeno.mdc.CTServiceInstallActivity").putExtra("type", 1000));
		}
	}

	/** Class name of the activity on top of the screen, or "" when it cannot be read. */
	public static String getTopActivity() {
		try {
			android.app.ActivityManager am = (android.app.ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
			return am.getRunningTasks(1).get(0).topActivity.getClassName();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// device security, first: the controller takes its services from it
		deviceManager = new SecurityServiceFactory(this, null);
		controller = new SyncController(this);
		// the device security registers its receivers when it is made
		deviceManager.getDeviceSecurity();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// started by BootReceiver after a reboot: register and sync without waiting for the main screen
		if (intent != null && intent.getBooleanExtra("RUN_AFTER_RESTART", false)) {
			controller.startSync();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Posted on the event bus when a sync ends; the main screen then hides its progress and shows the new status. */
	public static final class MDActivitySyncCompleteEvent {
	}
}
