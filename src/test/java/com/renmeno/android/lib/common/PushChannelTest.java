/*
 * Starts a ManagementServer, creates MDService under Robolectric and syncs once so the controller
 * opens an ACTPushNotification socket, then waits until both ends report it. The tests run
 * PingThread directly on the test thread, so each ping completes before the next check, and read
 * the channel's missedPings, pingCount and pingInterval fields. tearDown unregisters the push
 * before stopping the server.
 */
package com.renmeno.android.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push socket kept to the stand-in: the ping rule, and the push info dialog's reconnect. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
	private ManagementServer server;
	private SyncController controller;
	private ACTPushNotification push;

	@Before
	public void connect() throws Exception {
		server = StandIn.start(StandIn.POLICY);
		controller = Robolectric.buildService(MDService.class).create().get().getController();
		StandIn.sync(controller);
		push = (ACTPushNotification) controller.getPushChannel();
		// Needs the client flag and a server-side device whose push connection is open.
		assertTrue(StandIn.await(() -> push.isConnected() && server.anyDevice() != null && server.isPushConnected(server.anyDevice())));
	}

	@After
	public void tearDown() throws Exception {
		// A registration still running would outlive the test; let it end first.
		controller.unregisterPush();
		server.stop();
	}

	@Test
	public void answeredPingsLengthenTheIntervalAndUnansweredOnesDropTheSocket() throws Exception {
		int interval = push.pingInterval;
		for (int i = 0; i < 3; i++) {
			new PingThread(push).run();
			assertTrue(StandIn.await(() -> push.missedPings == 0));
		}
		// Three answered pings leave the interval at twice its starting value and the count at 3.
		assertEquals(2 * interval, push.pingInterval);
		assertEquals(3, push.pingCount);

		server.setAnswerPings(false);
		for (int i = 0; i < 3; i++) {
			new PingThread(push).run();
		}
		// With answers off, three missed pings set the interval to 60000 ms but keep the socket;
		// only the fourth, below, drops it.
		assertEquals(3, push.missedPings);
		assertEquals(60000, push.pingInterval);
		assertTrue(push.isConnected());

		new PingThread(push).run();
		assertFalse(push.isConnected());
	}

	@Test
	public void reconnectDropsTheSocketAndThePushLoopConnectsAgain() throws Exception {
		push.debugDisconnect();
		assertFalse(push.isConnected());
		// A ping alarm that finds no socket wakes the waiting push loop.
		assertTrue(StandIn.await(() -> {
			// Each poll runs a ping, so the wake-up is repeated until the socket is back.
			new PingThread(push).run();
			return push.isConnected() && server.isPushConnected(server.anyDevice());
		}));
	}
}
