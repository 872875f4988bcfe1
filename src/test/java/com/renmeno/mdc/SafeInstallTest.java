/*
 * Checks the store option of the safe install screen. With a system store package and a device
 * account present, the screen built from the required list flow opens the store's details page for
 * the package and then finishes. The apk is served and downloaded as in RequiredAppsTest, whose
 * helper provides the intent.
 */
package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import standin.ApkServer;

/** Safe install of a downloaded required app from the store (the file itself: RequiredAppsTest). */
@RunWith(RobolectricTestRunner.class)
public class SafeInstallTest {
	@Test
	public void storeInstallOpensTheStorePage() throws Exception {
		// A store package and an account are set up first; RequiredAppsTest, which has neither,
		// expects this button to be gone.
		PolicyTestSupport.install("com.android.vending", "Store", "1.0", true);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));
		ApkServer server = new ApkServer(Files.createTempDirectory("apks").toFile(), 0);
		server.publish("crm.apk", "apk:/crm.apk".getBytes());
		try {
			Activity activity = Robolectric.buildActivity(SafeInstallActivity.class, RequiredAppsTest.installFromList(server)).setup().get();
			activity.findViewById(R.id.installStoreButton).performClick();
			Intent store = shadowOf(activity).getNextStartedActivity();
			// The store is opened by a details uri carrying the required package id.
			assertEquals("market://details?id=com.corp.crm", store.getDataString());
			// The screen finishes once it has handed off to the store.
			assertTrue(activity.isFinishing());
		} finally {
			server.stop();
		}
	}
}
