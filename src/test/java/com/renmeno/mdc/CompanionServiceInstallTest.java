package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.renmeno.android.lib.VendorDevice;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.gateservice.ICTGateServiceProxy;
import com.renmeno.mdc.tatamdm.R;
import com.renmeno.safeservice.SafeServiceProxy;
import com.renmeno.standin.CompanionService;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.ApkServer;

/**
 * The companion service is installed once the vendor admin is registered, and taken up once the
 * vendor's install has added its package.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionServiceInstallTest {
	@Before
	public void newProcess() throws Exception {
		// CTService's client is process-wide: a new app process has none bound
		ReflectionHelpers.setStaticField(CTService.class, "instance", null);
		PolicyTestSupport.newProcess();
	}

	@Test
	public void onASamsungDeviceTheCompanionIsInstalledAndTakenUp() throws Exception {
		SafeServiceProxy safe = new SafeServiceProxy(null);
		VendorDevice.companion(VendorDevice.SAMSUNG_PLATFORM, "com.renmeno.safeservice", "com.renmeno.safeservice.ICTSafeService", safe);
		installsAndTakesUpTheCompanion(safe.calls, "installApplication");
	}

	@Test
	public void onAnLgDeviceTheCompanionIsInstalledAndTakenUp() throws Exception {
		ICTGateServiceProxy gate = new ICTGateServiceProxy(null);
		VendorDevice.companion(VendorDevice.LG_PLATFORM, "com.renmeno.gateservice", "com.renmeno.gateservice.ICTGateService", gate);
		installsAndTakesUpTheCompanion(gate.calls, "installApplication");
	}

	/**
	 * From the launcher: admin enabled, install screen, companion downloaded and handed to the
	 * vendor's install (its call named install), the companion's package added; then the companion
	 * has this package registered, the screen is closed, and a required app installs silently.
	 */
	private static void installsAndTakesUpTheCompanion(final List<String> vendor, final String install) throws Exception {
		ApkServer apks = new ApkServer(Files.createTempDirectory("apks").toFile(), 8778);
		apks.publish("CTRemoteControlService0", "companion apk".getBytes());
		apks.publish("good.apk", "good apk".getBytes());
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ManagementServer server = StandIn.start("<policy></policy>");
		try {
			StandIn.launch(server);
			// the user enables the device admin: the system tells the admin receiver
			final Application app = RuntimeEnvironment.getApplication();
			DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
			shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
			app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()));

			final Intent[] opened = new Intent[1];
			assertTrue(StandIn.await(() -> {
				idle();
				for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
					if (CTServiceInstallActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()))
						opened[0] = next;
				return opened[0] != null;
			}));
			Activity screen = Robolectric.buildActivity(CTServiceInstallActivity.class, opened[0]).setup().get();
			final File apk = new File(opened[0].getStringExtra("BROADCAST_FILE_PATH"));
			assertTrue(StandIn.await(() -> idle() && apk.length() > 0 && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
			assertEquals("companion apk", new String(Files.readAllBytes(apk.toPath())));

			screen.findViewById(R.id.installLocalButton).performClick();
			assertTrue(vendor.contains(install + "[" + apk.getPath() + ", false]"));

			// the vendor's install leaves the companion app on the phone
			CompanionService companion = VendorDevice.ctCompanionAdded();
			assertTrue(StandIn.await(() -> idle() && screen.isFinishing()));
			assertTrue(companion.enabled);
			assertEquals(Arrays.asList(app.getPackageName()), companion.registered);

			// a required app of the policy: downloaded and handed to the vendor's install, no prompt
			server.setPolicy("<policy><required><application><id>com.good.app</id><name>Good</name><version>2.0</version><url>"
					+ apks.url("good.apk") + "</url></application></required></policy>");
			MDService.getInstance().getController().requestSync(null);
			final String[] file = new String[1];
			assertTrue(StandIn.await(() -> {
				for (String call : vendor.toArray(new String[0]))
					if (call.startsWith(install + "[") && !call.contains(apk.getPath()))
						file[0] = call.substring(install.length() + 1, call.lastIndexOf(", false]"));
				return file[0] != null;
			}));
			assertEquals("good apk", new String(Files.readAllBytes(new File(file[0]).toPath())));
			PolicyTestSupport.install("com.good.app", "Good", "2.0", false); // as the vendor's install leaves it
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
				assertNotEquals("application/vnd.android.package-archive", next.getType()); // no system installer
		} finally {
			StandIn.stop(server);
			apks.stop();
		}
	}

	/** Lets the main thread run what was posted to it. */
	private static boolean idle() {
		ShadowLooper.idleMainLooper();
		return true;
	}
}
