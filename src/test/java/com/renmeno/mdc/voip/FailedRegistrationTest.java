/*
 * Gives the device the id "dev-7" and has the voice server refuse it before the service starts,
 * then checks the call status and connection state that result.
 */
package com.renmeno.mdc.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.renmeno.mdc.MDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FailedRegistrationTest extends CallsTestBase {
	@Override
	void beforeStart() {
		// The id has to exist before the service starts, hence beforeStart.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
		server.refuse("dev-7");
	}

	@Override
	boolean beforeStartRefuses() {
		return true;
	}

	@Test
	public void refusedAccountGivesStatus7() throws Exception {
		// A call request under a refused registration returns 7 and the controller reports itself
		// not connected.
		assertEquals(7, MDService.getInstance().getController().getCallStatus("bob"));
		assertFalse(MDService.getInstance().getController().isConnected());
	}
}
