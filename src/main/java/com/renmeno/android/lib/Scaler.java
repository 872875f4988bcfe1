/*
 * Runs on its own thread, named after the app id, so the transfer and the install stay off the
 * caller's thread. The URLs are tried in list order. An AppException in any step is logged and the
 * next URL is tried. The first attempt that gets through the install ends the run; if every URL
 * fails, only the logged errors remain.
 */
package com.renmeno.android.lib;

import android.support.v7.AppException;
import android.support.v7.AppInfo;
import android.support.v7.AppIterator;
import android.support.v7.AppList;
import android.support.v7.Log2;

import com.renmeno.android.lib.common.Md5Util;
import com.renmeno.android.lib.common.PushHttpClient;

/**
 * Download-and-install thread of AppManager.downloadAndInstall: fetches the apk from the first URL
 * that answers into the temporary file, then hands it to AppManager.installApp.
 */
final class Scaler extends Thread {
	final AppManager manager;
	final AppList urls;
	final AppInfo app;
	final String tempFile;
	final String prompt;

	Scaler(AppManager manager, AppList urls, AppInfo app, String tempFile, String prompt) {
		super("download " + app.id);
		this.manager = manager;
		this.urls = urls;
		this.app = app;
		this.tempFile = tempFile;
		this.prompt = prompt;
	}

	@Override
	public void run() {
		for (AppIterator each = urls.iterator(); each.hasNext();) {
			String url = (String) each.next();
			// Each attempt gets a new file object, opened for writing on the same temporary path.
			Md5Util file = new Md5Util();
			try {
				file.open(tempFile, "w");
				new PushHttpClient().download(url, file);
				// The app id's hash code is the int passed here, so every attempt for one app
				// passes the same value.
				manager.installApp(tempFile, null, prompt, app.id.hashCode(), app);
				return;
			} catch (AppException e) {
				Log2.error("download and install " + app.id + " from " + url, e);
			}
		}
	}
}
