package com.renmeno.mdc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's hub service: created by the app, it owns the parts that every screen reaches through
 * getInstance().
 */
public class MDService extends Service {
	private static MDService instance;
	private SyncController controller;

	public static MDService getInstance() {
		return instance;
	}

	/** The one controller behind the screens' getController() calls. */
	public SyncController getController() {
		return controller;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		controller = new SyncController(this);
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
