package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Installing the companion service: download from the download server, then install. */
@RunWith(RobolectricTestRunner.class)
public class CompanionServiceInstallTest {
	@Test
	public void downloadsThenInstallsAndClosesWhenTheServiceReports() throws Exception {
		Class<? extends Activity> screen = PolicyTestSupport.screen("CTServiceInstallActivity");
		ApkServer server = new ApkServer(8778);
		try {
			final Application app = RuntimeEnvironment.getApplication();
			final File apk = new File(app.getExternalCacheDir(), "ctservice.apk");
			Intent intent = new Intent(app, screen).putExtra("BROADCAST_FILE_PATH", apk.getPath());
			final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			PolicyTestSupport.waitFor(() -> apk.length() > 0 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
					&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("apk:/"));

			activity.findViewById(R.id.installLocalButton).performClick();
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());

			// the service, once running, tells the screen it is installed
			app.sendBroadcast(new Intent("com.renmeno.mdc.CTServiceInstallActivity").putExtra("type", 1000));
			PolicyTestSupport.waitFor(() -> activity.isFinishing());
		} finally {
			server.stop();
		}
	}
}
