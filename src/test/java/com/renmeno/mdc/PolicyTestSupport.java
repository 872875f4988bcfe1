package com.renmeno.mdc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.AppList;

import com.renmeno.android.lib.common.XmlParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Starts the app's service as the app does, and installs packages on the Robolectric device. */
final class PolicyTestSupport {
	static SyncController startService() throws Exception {
		// a fresh event bus as a new app process has: the suite's shared one may still wait for a
		// main-thread delivery that an earlier test's looper reset dropped, and then delivers none
		java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		// the device has shared storage, where downloaded apks wait for the system installer
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupService(MDService.class);
		return MDService.getInstance().getController();
	}

	/** As a new app process before the launcher starts the app: no service of an earlier test, a fresh event bus. */
	static void newProcess() throws Exception {
		if (MDService.getInstance() != null) {
			MDService.getInstance().onDestroy();
		}
		java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Ends the push channel that a sync against the stand-in server started. */
	static void endPush(SyncController controller) throws Exception {
		if (controller.getPushChannel() != null) {
			com.renmeno.standin.StandIn.await(() -> controller.getPushChannel().isConnected());
		}
		controller.unregisterPush();
	}

	static void install(String pack, String label, String version, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pack;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pack;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(info);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pack)));
	}

	/** The policy list as the server sends it, parsed the way the sync code hands it on. */
	static AppList parse(SyncController controller, String applications) throws Exception {
		XmlParser xml = new XmlParser();
		return controller.getSoftwarePolicy().parseAppList(
				xml.parse("<applications>" + applications + "</applications>").getDocumentElement().getChildNodes());
	}

	static String app(String id, String name, String version, String extra) {
		return "<application><id>" + id + "</id><name>" + name + "</name>" + (version != null ? "<version>" + version + "</version>" : "")
				+ extra + "</application>";
	}
	static void uninstall(String pack) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).deletePackage(pack);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pack)));
	}

	/** Runs the main looper until condition holds (event bus work runs on other threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** A screen class by name. */
	@SuppressWarnings("unchecked")
	static Class<? extends android.app.Activity> screen(String name) {
		try {
			return (Class<? extends android.app.Activity>) Class.forName("com.renmeno.mdc." + name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(name + " not in the build", e);
		}
	}

	static void assumeInstaller() {
		try {
			Class.forName("com.renmeno.android.lib.AppManager");
		} catch (ClassNotFoundException e) {
			throw new AssertionError("installer not in the build", e);
		}
	}
}
