/*
 * Starts AppLockActivity with the password and locked-package extras that a lock passes, then
 * checks that the cancel button launches a home-category intent and finishes the lock screen.
 */
package com.renmeno.mdc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen over a blacklisted app, started as the lock of a blacklisted app starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	private static AppLockActivity lock() {
		// The activity reads its password (1234) and the locked package (com.bad.game) from these
		// two extras. setup() brings it to resumed so its views exist.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLockActivity.class)
				.putExtra("BUNDLE_PASSWORD_STR", "1234").putExtra("BUNDLE_LOCK_APP_ID", "com.bad.game");
		return Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();
	}

	@Test
	public void cancelGoesHome() {
		AppLockActivity activity = lock();
		activity.findViewById(R.id.canceldButton).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}
}
