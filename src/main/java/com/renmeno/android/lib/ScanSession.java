/*
 * start registers this receiver and stores the listener. The system then calls onReceive for each
 * package event and maps it to one of the listener's three callbacks. stop unregisters the
 * receiver. The receiver is registered on the application context, and stop unregisters from that
 * same stored context.
 */
package com.renmeno.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renmeno.clientAPI.ScanRequest;

/**
 * AppManager's package watch: passes the system's package broadcasts to a ScanRequest listener
 * while started.
 */
final class ScanSession extends BroadcastReceiver {
	final AppManager manager;
	private Context context;
	private ScanRequest listener;

	ScanSession(AppManager manager) {
		this.manager = manager;
	}

	void start(Context context, ScanRequest listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		// The "package" data scheme is required: package broadcasts carry a package: URI, and a
		// filter without the scheme would match none of them.
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		this.context.registerReceiver(this, filter);
	}

	/**
	 * The null check makes stop do nothing when it is called before start or after an earlier
	 * stop.
	 */
	void stop() {
		if (context != null) {
			context.unregisterReceiver(this);
			context = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The package name is the URI's scheme-specific part, e.g. "package:com.example.app" gives
		// "com.example.app".
		String pack = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		// An app update sends REMOVED and ADDED with EXTRA_REPLACING true, then REPLACED. The
		// replacing flag drops the first two, so an update reaches the listener once, as
		// onPackageChanged.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
			listener.onPackageAdded();
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
			listener.onPackageRemoved();
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
			listener.onPackageChanged(pack);
		}
	}
}
