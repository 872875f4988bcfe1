/*
 * Follows a missing required app from the list screen to the system installer. installFromList,
 * also used by SafeInstallTest, sets a required list with one app whose url points at the local
 * file server. It opens the list screen of type 3, checks its single row and clicks Install, then
 * expects the safe install screen with the package name and the downloaded file's path. The test
 * opens that screen, expects the store button hidden, and chooses the local file. The system
 * installer must then receive the same bytes, and installing the package must empty the required
 * apps list.
 */
package com.renmeno.mdc;

import static com.renmeno.mdc.PolicyTestSupport.app;
import static com.renmeno.mdc.PolicyTestSupport.install;
import static com.renmeno.mdc.PolicyTestSupport.parse;
import static com.renmeno.mdc.PolicyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.LanguageStrings;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Main screen button "required apps" (type 3): lists the missing app and installs it. */
@RunWith(RobolectricTestRunner.class)
public class RequiredAppsTest {
	@Test
	public void missingRequiredAppIsListedAndInstalled() throws Exception {
		PolicyTestSupport.assumeInstaller();
		standin.ApkServer server = new standin.ApkServer(java.nio.file.Files.createTempDirectory("apks").toFile(), 0);
		server.publish("crm.apk", "apk:/crm.apk".getBytes());
		try {
			// the apk is downloaded and handed to the user: the safe install screen, this file or the store's copy
			Intent safe = installFromList(server);
			assertEquals("127.0.0.1", safe.getStringExtra("PARAM_DOWNLOAD_SERVER_NAME"));
			Activity safeInstall = Robolectric.buildActivity(SafeInstallActivity.class, safe).setup().get();
			// No store app is installed in this test, and the store button is expected to be gone.
			assertEquals(android.view.View.GONE, safeInstall.findViewById(R.id.installStoreButton).getVisibility());
			safeInstall.findViewById(R.id.installLocalButton).performClick();

			// this file goes to the system installer
			final android.app.Application app = RuntimeEnvironment.getApplication();
			final Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, started[0].getAction());
			assertEquals("application/vnd.android.package-archive", started[0].getType());
			// Reading the file behind the data uri shows that the served bytes reached the
			// installer unchanged.
			assertEquals("apk:/crm.apk", new String(java.nio.file.Files.readAllBytes(new java.io.File(started[0].getData().getPath()).toPath())));

			// once the package is on the device the list no longer asks for it
			install("com.corp.crm", "CRM", "2.0", false);
			// The required apps list is read right after the broadcast, without polling.
			assertTrue(MDService.getInstance().getController().getRequiredApps().isEmpty());
		} finally {
			server.stop();
		}
	}

	/** Main screen's required apps list: the missing app's Install downloads it; the screen it opens. */
	static Intent installFromList(standin.ApkServer server) throws Exception {
		Class<? extends Activity> screen = PolicyTestSupport.screen("ListViewActivity");
		SyncController controller = PolicyTestSupport.startService();
		// crm.apk was published before this call, and the entry's url is the only place the apk
		// comes from.
		controller.setRequiredList(parse(controller, app("com.corp.crm", "CRM", "2.0", "<url>" + server.url("crm.apk") + "</url>")),
				"Install the CRM app", null, true);

		// Type 3 selects the required apps view of the shared list screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", 3);
		final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Waits for the adapter to be filled with the one missing app.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(LanguageStrings.getInstance().requiredStatus, activity.getTitle().toString());

		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("CRM", ((TextView) row.findViewById(R.id.recommendedAppLbl)).getText().toString());
		Button button = (Button) row.findViewById(R.id.recommendedInstalBtn);
		assertEquals(LanguageStrings.getInstance().install, button.getText().toString());
		button.performClick();

		final android.app.Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// The safe install screen is started after the click returns, so the next started activity
		// is polled for.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(SafeInstallActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("com.corp.crm", started[0].getStringExtra("PARAM_PACKAGE_NAME"));
		// The file path extra must name a file holding exactly the published bytes.
		assertEquals("apk:/crm.apk", new String(java.nio.file.Files.readAllBytes(new java.io.File(started[0].getStringExtra("PARAM_FILE_PATH")).toPath())));
		// The intent is returned so that callers can open the safe install screen with it.
		return started[0];
	}
}
