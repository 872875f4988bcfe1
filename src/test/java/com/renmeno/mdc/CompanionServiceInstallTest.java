package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.renmeno.android.lib.VendorDevice;
import com.renmeno.mdc.tatamdm.R;
import com.renmeno.safeservice.SafeServiceProxy;
import com.renmeno.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import standin.ApkServer;

/** The companion service is installed once the vendor admin is registered. */
@RunWith(RobolectricTestRunner.class)
public class CompanionServiceInstallTest {
	@Test
	public void registeringTheAdminOnASamsungDeviceDownloadsAndInstallsTheCompanion() throws Exception {
		SafeServiceProxy safe = new SafeServiceProxy(null);
		VendorDevice.companion(VendorDevice.SAMSUNG_PLATFORM, "com.renmeno.safeservice", "com.renmeno.safeservice.ICTSafeService", safe);
		ApkServer apks = new ApkServer(Files.createTempDirectory("apks").toFile(), 8778);
		apks.publish("CTRemoteControlService0", "companion apk".getBytes());
		try {
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			StartApp.openNext(StartApp.launch());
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
			assertTrue(safe.calls.contains("checkAccount[" + apk.getPath() + ", false]"));
		} finally {
			apks.stop();
		}
	}

	/** Lets the main thread run what was posted to it. */
	private static boolean idle() {
		ShadowLooper.idleMainLooper();
		return true;
	}
}
