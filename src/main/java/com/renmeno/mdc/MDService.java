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
