/*
 * Sets up the antivirus world for one test. A local update server listens on the port taken from
 * the configured server URL and is seeded with definitions whose signature matches a marker
 * string; the app's service is started, and the antivirus screen is opened on demand. Tests
 * install fake APKs through the shadow package manager, click screen buttons and read dialogs as
 * flattened text. The engine runs on its own threads, so waiting helpers idle the main looper and
 * sleep until a condition holds. close tears down the screen, service and server after each test.
 */
package com.renmeno.mdc.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.LanguageStrings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.AntivirusUpdateServer;

/**
 * The app with its antivirus as the tests drive it: the update server stand-in on the app's
 * configured loopback port, the service started as the app starts it, and the antivirus screen
 * opened with the intent the main screen's antivirus button sends.
 */
final class AvTestApp {
	/** Bytes a test APK carries when it is infected; the definitions hold them as a signature. */
	static final String MARKER = "MDC-TEST-MALWARE-7f3a";
	/**
	 * Tests compare popup texts against these language strings.
	 */
	static final LanguageStrings L = LanguageStrings.getInstance();

	final File dir;
	final AntivirusUpdateServer server;
	final ServiceController<MDService> service;
	/**
	 * Replaced on each open; close tears down only the latest one.
	 */
	ActivityController<AntiVirusActivity> screen;

	AvTestApp(File dir) throws Exception {
		this.dir = dir;
		org.robolectric.shadows.ShadowLog.stream = System.out; // the engine's log, in the report of a failing test
		server = new AntivirusUpdateServer(new File(dir, "server"), AntivirusUpdateServer.DEFAULT_CUSTOMER, AntivirusUpdateServer.DEFAULT_KEY);
		String url = RuntimeEnvironment.getApplication().getString(R.string.antivirus_server);
		// The port is whatever follows the last colon of the URL, e.g. a URL ending in ":8080"
		// gives 8080, so the URL must end with the port and no path.
		server.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		// The marker is written as hex, so an APK carrying it matches Test.Dropper; the MD5 line
		// adds a signature of the hash form.
		publish("vdl.dat", "VERSION 2026.12.1\nSIG Test.Dropper HEX " + hex(MARKER) + "\n"
				+ "SIG Test.Other MD5 0123456789abcdef0123456789abcdef\n");
		// startCommand(0, 1) starts the service; av() reaches the controller through the service's
		// static instance, so this must run before any av() call.
		service = Robolectric.buildService(MDService.class).create().startCommand(0, 1);
	}

	AntiVirusController av() {
		return MDService.getInstance().getController().getAntiVirus();
	}

	void publish(String name, String content) throws Exception {
		server.publish(name, content.getBytes(StandardCharsets.UTF_8));
	}

	AntiVirusActivity open(android.os.Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AntiVirusActivity.class);
		if (extras != null) intent.putExtras(extras);
		// setup runs create, start and resume; idle then runs work posted to the main looper.
		screen = Robolectric.buildActivity(AntiVirusActivity.class, intent).setup();
		idle();
		return screen.get();
	}

	<T extends View> T view(int id) {
		return screen.get().findViewById(id);
	}

	/** Installs an app whose APK carries the marker when infected. */
	void install(String pkg, String label, boolean infected, boolean system) throws Exception {
		File apk = new File(dir, pkg + ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			// Only infected APKs carry the marker in classes.dex; every content also names its
			// package.
			zip.write(("dex\n035 code of " + pkg + (infected ? " " + MARKER : "") + " end").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		// FLAG_SYSTEM marks the app as a system app, which only a deep scan covers.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Clicks the screen's button and waits for the result popup titled so; returns its text. */
	String clickAndWaitForPopup(int buttonId, String title) throws Exception {
		// Counting dialogs before the click lets waitForDialog skip older popups with the same
		// title.
		int shown = ShadowDialog.getShownDialogs().size();
		view(buttonId).performClick();
		return waitForDialog(shown, title);
	}

	String waitForDialog(final int shownBefore, final String title) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> d = ShadowDialog.getShownDialogs();
				// Waits for a newer dialog whose text starts with the title, which text puts
				// first.
				return d.size() > shownBefore && text(d.get(d.size() - 1)).startsWith(title);
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Then waits until neither scan nor update runs, so the state the test reads next
				// is final.
				return !av().isScanning() && !av().isUpdating();
			}
		});
		idle();
		return text(latestDialog());
	}

	static Dialog latestDialog() {
		List<Dialog> d = ShadowDialog.getShownDialogs();
		return d.get(d.size() - 1);
	}

	/** The dialog's visible texts (title, message, buttons) joined by "|". */
	static String text(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		collect(((AlertDialog) dialog).getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible view hides its whole subtree, so none of its children are collected.
		if (v.getVisibility() != View.VISIBLE) return;
		// Visible non-empty TextViews are joined depth first; buttons are TextViews too, so text
		// comes out as e.g. title|message|OK.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	static void clickDialogButton(Dialog dialog, String label) {
		Button b = findButton(dialog.getWindow().getDecorView(), label);
		// Fails with the dialog's text so a wrong label shows what was offered.
		if (b == null) throw new AssertionError("no button " + label + " in " + text(dialog));
		b.performClick();
		idle();
	}

	private static Button findButton(View v, String label) {
		// contentEquals compares with the button's CharSequence text directly.
		if (v instanceof Button && v.getVisibility() == View.VISIBLE && label.contentEquals(((Button) v).getText())) return (Button) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = findButton(((ViewGroup) v).getChildAt(i), label);
			if (b != null) return b;
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the engine works on its own threads). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// A 60-second limit; each round idles the main looper so posted callbacks run, then sleeps
		// 20 ms to let engine threads move on.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			Thread.sleep(20);
		}
	}

	void close() {
		if (screen != null) screen.pause().stop().destroy();
		service.destroy();
		server.stop();
	}

	private static String hex(String s) {
		StringBuilder sb = new StringBuilder();
		// Each UTF-8 byte becomes two lowercase hex digits, e.g. "A" gives "41".
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
