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
		Class<? extends Activity> screen = PolicyTestSupport.screen("ListViewActivity");
		PolicyTestSupport.assumeInstaller();
		standin.ApkServer server = new standin.ApkServer(java.nio.file.Files.createTempDirectory("apks").toFile(), 0);
		server.publish("crm.apk", "apk:/crm.apk".getBytes());
		try {
			SyncController controller = PolicyTestSupport.startService();
			controller.setRequiredList(parse(controller, app("com.corp.crm", "CRM", "2.0", "<url>" + server.url("crm.apk") + "</url>")),
					"Install the CRM app", null, true);

			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", 3);
			final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			final ListView list = (ListView) activity.findViewById(android.R.id.list);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			assertEquals(LanguageStrings.getInstance().requiredStatus, activity.getTitle().toString());

			android.view.View row = list.getAdapter().getView(0, null, list);
			assertEquals("CRM", ((TextView) row.findViewById(R.id.recommendedAppLbl)).getText().toString());
			Button button = (Button) row.findViewById(R.id.recommendedInstalBtn);
			assertEquals(LanguageStrings.getInstance().install, button.getText().toString());
			button.performClick();

			// the apk is downloaded and handed to the system installer
			final android.app.Application app = RuntimeEnvironment.getApplication();
			final Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, started[0].getAction());
			assertEquals("application/vnd.android.package-archive", started[0].getType());
			assertEquals("apk:/crm.apk", new String(java.nio.file.Files.readAllBytes(new java.io.File(started[0].getData().getPath()).toPath())));

			// once the package is on the device the list no longer asks for it
			install("com.corp.crm", "CRM", "2.0", false);
			assertTrue(controller.getRequiredApps().isEmpty());
		} finally {
			server.stop();
		}
	}
}
