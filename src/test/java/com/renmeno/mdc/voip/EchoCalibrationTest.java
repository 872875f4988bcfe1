package com.renmeno.mdc.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renmeno.android.lib.ASipBase;
import com.renmeno.mdc.MDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class EchoCalibrationTest extends CallsTestBase {
	final List<ASipBase.EchoCalibrationEvent> results = new ArrayList<ASipBase.EchoCalibrationEvent>();

	/**
	 * EventBus calls this for each posted event while the test is registered; results is never
	 * cleared, so calibrate reads its last entry.
	 */
	public void onEvent(ASipBase.EchoCalibrationEvent event) {
		results.add(event);
	}

	/** What the communicator's menu item does (20009 on its background thread), then its result handler. */
	private ASipBase.EchoCalibrationEvent calibrate() {
		EventBus.getDefault().register(this);
		try {
			MDService.getInstance().getController().getSip();
			ASipBase.init();
			sip().stopEchoCalibration();
		} finally {
			// Unregistering in finally keeps a failed step from leaving the test subscribed for
			// the next calibrate.
			EventBus.getDefault().unregister(this);
		}
		return results.get(results.size() - 1);
	}

	@Test
	public void calibrationReportsTheEchoDelay() {
		// With 120 the last event is started, not succeeded, delay 120; with 0 it is succeeded.
		server.setEchoDelay(120);
		ASipBase.EchoCalibrationEvent found = calibrate();
		assertTrue(found.isStarted);
		assertFalse(found.isSucceeded);
		assertEquals(120, found.delay);

		server.setEchoDelay(0);
		assertTrue(calibrate().isSucceeded);
	}

	@Test
	public void echoCancellationSettingGoesWithTheCall() throws Exception {
		ASipBase sip = sip();
		assertTrue(sip.isEchoCancellation());
		sip.setEchoCancellation(false);
		assertFalse(sip.isEchoCancellation());
		// The status is 1, as for any call to bob, but the server's line ends in 0, where
		// OutgoingCallTest hears "CALL bob 1" with the setting at its default.
		assertEquals(1, MDService.getInstance().getController().getCallStatus("bob"));
		heard("CALL bob 0");
	}
}
