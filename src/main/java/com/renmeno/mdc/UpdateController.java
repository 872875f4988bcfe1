package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;

import com.renmeno.android.lib.UpdateNotifier;
import com.renmeno.android.lib.common.Receivers;
import com.renmeno.clientAPI.Controller;

import java.io.File;

/**
 * The app's side of the secure ROM's operating system updates (the factory's UpdateNotifier):
 * the ROM offers an update by the broadcast OFFER with the image's "url"; the image is
 * downloaded (again on the next connection after a failure), the update notice offers the
 * install, and the user's choice starts the install countdown.
 */
public class UpdateController extends BroadcastReceiver implements Controller {
	public static final String OFFER = "renmeno.fota.update.available";
	private final Context context;
	private final UpdateNotifier notifier;
	private final File image;
	/** The offered image's url while its download has not started, and while it downloads. */
	private String offered, downloading;

	UpdateController(Context context, UpdateNotifier notifier) {
		this.context = context;
		this.notifier = notifier;
		image = new File(context.getFilesDir(), "update.zip");
		notifier.attach(this);
		Receivers.register(context, this, new IntentFilter(OFFER));
	}

	/** The controller on the secure ROM, whose update notifier the factory makes; null on other devices. */
	static UpdateController start(Context context, UpdateNotifier notifier) {
		return notifier == null ? null : new UpdateController(context, notifier);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		offered = intent.getStringExtra("url");
		download();
	}

	private synchronized void download() {
		if (offered != null) {
			downloading = offered;
			offered = null;
			notifier.compare(downloading, image.getPath());
		}
	}

	@Override
	public void setActive(boolean connected, boolean wifi) {
		if (connected)
			download();
	}

	/** Enough battery for the install: charging, or at least 30%. */
	@Override
	public boolean isRunning() {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
				|| battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 >= 30 * battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	/** Downloaded: the notice with the release notes, on the main thread. */
	@Override
	public void start() {
		MDService.getInstance().getController().post(new Runnable() {
			@Override
			public void run() {
				notifier.putValue(LanguageStrings.getInstance().osUpdate, LanguageStrings.getInstance().osUpdateAvailable, context);
			}
		});
	}

	/** The user chose install: the countdown, then the ROM installs the image. */
	@Override
	public void stop() {
		notifier.removeKey(image.getPath());
	}

	@Override
	public synchronized void setMode(int reason) {
		offered = downloading;
	}

	@Override
	public void onInstallFailed() {
		Log2.warn("the secure ROM did not start the update");
	}
}
