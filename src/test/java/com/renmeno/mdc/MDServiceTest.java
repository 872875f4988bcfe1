/*
 * Covers the service's entry points and status. The alarm receiver must start the service and call
 * the client listener once with a null message. A boot broadcast plus the service start must lead
 * to a device registered on the management server with a connected push channel. Further checks
 * cover the status codes before and after a sync result, and a companion service that reports
 * neither running nor activated when its app is absent. Each test sets up its own service or
 * server.
 */
package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.el;

import com.renmeno.android.lib.common.CTService;
import com.renmeno.clientAPI.ClientEventHandler;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MDServiceTest
{
	@Test
	public void alarmStartsTheServiceAndTicksTheClient()
	{
		Application app = RuntimeEnvironment.getApplication();
		final List<String> ticks = new ArrayList<String>();
		AlarmReceiver.setClientListener(new ClientEventHandler() {
			public void onUnregistered(boolean own) {}
			public void onRegistered(String id, boolean own) {}
			public void onMessage(String message) { ticks.add(message); }
			public void onRegistrationError(String error) {}
		});
		new AlarmReceiver().onReceive(app, new Intent());
		// The listener is static, so it is cleared right after the broadcast to keep it out of
		// other tests.
		AlarmReceiver.setClientListener(null);

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MDService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, ticks.size());
		// The tick arrives through onMessage with a null message.
		assertEquals(null, ticks.get(0));
	}

	@Test
	public void bootAloneMakesTheServiceRegisterTheDevice() throws Exception
	{
		ManagementServer server = StandIn.start(StandIn.POLICY);
		try
		{
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// Idling the main looper delivers the boot broadcast to its receivers before the
			// services are started.
			shadowOf(Looper.getMainLooper()).idle();
			StartApp.startServices();
			assertTrue(StandIn.await(() -> server.anyDevice() != null && server.isPushConnected(server.anyDevice())));
			// Push is unregistered here, before the finally block stops the server.
			MDService.getInstance().getController().unregisterPush();
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void statusIsWarningBeforeTheFirstSyncThenFollowsItsResult()
	{
		SyncController controller = Robolectric.buildService(MDService.class).create().get().getController();
		// Expected a() values: 1 before any sync, 2 after a failed one, then 0 with b() equal to 1
		// after a successful one.
		assertEquals(1, controller.getStatus().a());
		controller.setSyncResult(false);
		assertEquals(2, controller.getStatus().a());
		controller.setSyncResult(true);
		el status = controller.getStatus();
		assertEquals(0, status.a());
		assertEquals(1, status.b());
	}

	@Test
	public void companionServiceAppAbsentReportsNotRunning()
	{
		// No companion app is installed in this test, and the second argument is false.
		CTService.init(RuntimeEnvironment.getApplication(), false);
		assertFalse(CTService.getInstance().isRunning());
		assertFalse(CTService.getInstance().isActivated());
	}
}
