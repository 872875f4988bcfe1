package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Safe install of a downloaded apk: from the store, or the file itself. */
@RunWith(RobolectricTestRunner.class)
public class SafeInstallTest {
	private static Activity open(Class<? extends Activity> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "tool.apk");
		new FileOutputStream(apk).close();
		Intent intent = new Intent(app, screen).putExtra("PARAM_FILE_PATH", apk.getPath()).putExtra("PARAM_PACKAGE_NAME", "com.tools.tool");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void localInstallHandsTheFileToTheInstaller() throws Exception {
		Class<? extends Activity> screen = PolicyTestSupport.screen("SafeInstallActivity");
		final Activity activity = open(screen);
		assertEquals(View.GONE, activity.findViewById(R.id.installStoreButton).getVisibility());
		activity.findViewById(R.id.installLocalButton).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		PolicyTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		PolicyTestSupport.waitFor(() -> activity.isFinishing());
	}

	@Test
	public void storeInstallOpensTheStorePage() throws Exception {
		Class<? extends Activity> screen = PolicyTestSupport.screen("SafeInstallActivity");
		PolicyTestSupport.install("com.android.vending", "Store", "1.0", true);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));
		Activity activity = open(screen);
		activity.findViewById(R.id.installStoreButton).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.tools.tool", store.getDataString());
		assertTrue(activity.isFinishing());
	}
}
