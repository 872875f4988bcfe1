/*
 * Checks how the controller of a freshly created MDService syncs with a local ManagementServer
 * serving StandIn.POLICY. It covers device registration and the policy reaching URL filtering,
 * features, password rules, strings and app lists. It also covers the push channel, which triggers
 * later syncs, and the retry alarm after a failure. Each test gets its own server from setUp.
 * tearDown waits for any push channel to connect before unregistering it, stops the server and
 * restores the syncNow string that a sync overwrites.
 */
package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.LanguageStrings;

import com.renmeno.android.lib.common.ACTPushNotification;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
	private ManagementServer server;
	private SyncController controller;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start(StandIn.POLICY);
		// The controller comes from the created service, so syncing needs no screen.
		controller = Robolectric.buildService(MDService.class).create().get().getController();
	}

	@After
	public void tearDown() throws Exception {
		// A registration still running would outlive the test; let it end first.
		if (controller.getPushChannel() != null) {
			StandIn.await(() -> controller.getPushChannel().isConnected());
		}
		controller.unregisterPush();
		server.stop();
		// LanguageStrings is one shared instance, so the text a sync wrote into it is put back for
		// other tests.
		LanguageStrings.getInstance().syncNow = "Sync Now";
	}

	@Test
	public void syncRegistersTheDeviceAndHandsThePolicyToItsParts() throws Exception {
		StandIn.sync(controller);

		assertTrue(server.isRegistered(controller.getDeviceId()));
		// games.example is blocked by the policy and news.example is not.
		assertFalse(controller.getUrlPolicy().isAllowed("http://games.example/play"));
		assertTrue(controller.getUrlPolicy().isAllowed("http://news.example/"));
		assertEquals("Blocked by your company", controller.getBlockMessage());
		assertTrue(controller.isWebFilterEnabled());
		assertFalse(controller.isAntiVirusEnabled());
		assertFalse(controller.getFeatures().isDualBrowser());
		assertTrue(controller.getFeatures().isSecureCommunicator());
		assertEquals(6, controller.getServerPasswordPolicy().minLength);
		assertTrue(controller.getServerPasswordPolicy().complex);
		assertEquals("Sync with server", LanguageStrings.getInstance().syncNow);
		// Each app list is an XML node list, and the first id element names the package the policy
		// puts on that list.
		assertEquals("com.bad.app", controller.getAppList("blacklist").getElementsByTagName("id").item(0).getTextContent());
		assertEquals("com.good.app", controller.getAppList("required").getElementsByTagName("id").item(0).getTextContent());
	}

	@Test
	public void pushedMessageMakesTheControllerSyncAgain() throws Exception {
		StandIn.sync(controller);
		final String dei = controller.getDeviceId();
		assertTrue(StandIn.await(() -> server.isPushConnected(dei)));
		ACTPushNotification push = (ACTPushNotification) controller.getPushChannel();
		assertTrue(push.isRegistered());
		assertTrue(push.describe().contains("Connected: true"));
		// A fresh push connection checks in with a sync of its own; let it pass first.
		assertTrue(StandIn.await(() -> server.policyRequests.get() >= 2));

		// video.example is added to the block list on the server only. The controller still allows
		// it until the push makes it sync again.
		server.setPolicy(StandIn.POLICY.replace("<block>games.example</block>", "<block>games.example</block><block>video.example</block>"));
		assertTrue(controller.getUrlPolicy().isAllowed("http://video.example/"));
		assertTrue(server.push(dei, "policy changed"));

		assertTrue(StandIn.await(() -> !controller.getUrlPolicy().isAllowed("http://video.example/")));
	}

	@Test
	public void platformPushMessageMakesTheControllerSync() throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("ctmsg", "sync");
		// No sync has run before this, so the block on games.example can only come from the sync
		// that the delivered ctmsg of sync triggers.
		new C2DMReceiver().onReceive(RuntimeEnvironment.getApplication(), message);

		assertTrue(StandIn.await(() -> !controller.getUrlPolicy().isAllowed("http://games.example/play")));
	}

	@Test
	public void unregisterDropsThePushIdAtTheServer() throws Exception {
		StandIn.sync(controller);
		final String dei = controller.getDeviceId();
		assertTrue(StandIn.await(() -> server.isPushConnected(dei)));

		// unregisterPush clears the channel at once, while the server dropping both the connection
		// and the stored push id is awaited.
		controller.unregisterPush();

		assertNull(controller.getPushChannel());
		assertTrue(StandIn.await(() -> !server.isPushConnected(dei) && !server.hasPushId(dei)));
	}

	@Test
	public void serverErrorLeavesTheSyncFailedAndTheRetryAlarmSyncsLater() throws Exception {
		// With the server failing, the sync ends with no push channel and no policy applied, and
		// it leaves a scheduled alarm.
		server.setFailing(true);
		StandIn.sync(controller);

		assertNull(controller.getPushChannel());
		assertEquals(2, controller.getStatus().a());
		assertTrue(controller.getUrlPolicy().isAllowed("http://games.example/play"));
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertNotNull(retry);
		// The alarm's PendingIntent is read back to the intent it wraps, which must target
		// AlarmReceiver.
		Intent tick = shadowOf(retry.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), tick.getComponent().getClassName());

		server.setFailing(false);
		// Delivering that intent by hand acts as the alarm going off. With the server healthy
		// again, the retry applies the policy and registers the device.
		new AlarmReceiver().onReceive(context, tick);

		assertTrue(StandIn.await(() -> !controller.getUrlPolicy().isAllowed("http://games.example/play")));
		assertTrue(server.isRegistered(controller.getDeviceId()));
	}
}
