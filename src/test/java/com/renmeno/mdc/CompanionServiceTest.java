/*
 * Checks end to end that, with the companion device setup on, a policy sync removes an already
 * installed app and installs one whose apk the local file server hosts. The test builds a minimal
 * apk in memory and publishes it. It then edits the default policy text so an entry carries a
 * version and a download url, syncs the controller, and polls until the package manager shows the
 * swap. The finally block waits for the push channel before unregistering it and then stops both
 * servers.
 */
package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import com.renmeno.android.lib.VendorDevice;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ApkServer;

/** With the companion service bound, the app policy installs and removes apps through it. */
@RunWith(RobolectricTestRunner.class)
public class CompanionServiceTest {
	@Test
	public void withTheCompanionBoundARequiredAppInstallsAndABlacklistedOneIsRemovedThroughIt() throws Exception {
		// The companion setup and the preinstalled app to be removed both exist before the service
		// starts and syncs.
		VendorDevice.ctCompanion();
		PolicyTestSupport.install("com.bad.app", "Bad", "1.0", false);
		ApkServer apks = new ApkServer(Files.createTempDirectory("apks").toFile(), 0);
		apks.publish("good.apk", apk("com.good.app", "2.0"));
		// The is_market element is replaced by a version and the published apk's url, so 2.0 here
		// is the version later read back from the package manager.
		ManagementServer server = StandIn.start(StandIn.POLICY.replace("<is_market>1</is_market>", "<version>2.0</version><url>" + apks.url("good.apk") + "</url>"));
		SyncController controller = PolicyTestSupport.startService();
		try {
			StandIn.sync(controller);
			final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
			// idle() comes first in the predicate so each poll drains the main looper before the
			// package manager is read; it always returns true, so it only adds that side effect.
			assertTrue(StandIn.await(() -> idle() && !installed(pm, "com.bad.app") && installed(pm, "com.good.app")));
			assertEquals("2.0", pm.getPackageInfo("com.good.app", 0).versionName);
		} finally {
			// This is the same wait endPush does: it waits until there is no channel or it has
			// connected, then unregisters.
			StandIn.await(() -> controller.getPushChannel() == null || controller.getPushChannel().isConnected());
			controller.unregisterPush();
			server.stop();
			apks.stop();
		}
	}

	/** Lets the main thread run what was posted to it. */
	private static boolean idle() {
		ShadowLooper.idleMainLooper();
		return true;
	}

	/**
	 * Any exception from the lookup, including one for an unknown package, counts as not
	 * installed.
	 */
	private static boolean installed(PackageManager pm, String pkg) {
		try {
			return pm.getPackageInfo(pkg, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** An apk as the companion stand-in reads it: a zip holding the manifest. */
	private static byte[] apk(String pkg, String version) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			// The package and versionName attributes carry the values the assertions check, here
			// com.good.app and 2.0.
			zip.write(("<manifest package=\"" + pkg + "\" android:versionName=\"" + version + "\"/>").getBytes());
		}
		return bytes.toByteArray();
	}
}
