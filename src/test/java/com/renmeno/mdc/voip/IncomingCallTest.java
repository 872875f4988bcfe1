package com.renmeno.mdc.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.communicator.CommunicatorTabs;
import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends CallsTestBase {

	/** The peer calls: the phone vibrates and rings, and the incoming screen comes up. */
	private CallInActivity ring(String peer) throws Exception {
		server.ring(peer, device);
		Intent intent = nextStarted(CallInActivity.class);
		// The caller's id travels in BUNDLE_REMOTE_SH1_DEI.
		assertEquals(peer, intent.getStringExtra("BUNDLE_REMOTE_SH1_DEI"));
		heard("RINGING");
		return Robolectric.buildActivity(CallInActivity.class, intent).setup().get();
	}

	@Test
	public void answeredCallConnects() throws Exception {
		CallInActivity screen = ring("alice");
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		screen.findViewById(R.id.answerButton).performClick();
		// The connecting layout shows straight from the click, before the server hears the answer.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.connectingLayout).getVisibility());
		heard("ANSWER alice 1");
		until(() -> screen.findViewById(R.id.controlsLayout).getVisibility() == View.VISIBLE);
		// Vibration stops once the controls are shown.
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(View.GONE, screen.findViewById(R.id.connectingLayout).getVisibility());

		// With false the hang-up ends the connected call; the missed-call test passes true
		// instead.
		server.hangUp(device, false);
		until(screen::isFinishing);
	}

	@Test
	public void rejectedCallCloses() throws Exception {
		CallInActivity screen = ring("alice");
		screen.findViewById(R.id.rejectButton).performClick();
		// A rejection goes out as BYE 6 and the screen finishes straight from the click.
		heard("BYE 6");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelWhileConnectingEndsTheCall() throws Exception {
		// A 1000 ms delay on the slow peer keeps the call connecting long enough for the cancel to
		// land.
		server.setSlowMillis(1000);
		CallInActivity screen = ring("slowpoke");
		screen.findViewById(R.id.answerButton).performClick();
		screen.findViewById(R.id.cancelButton).performClick();
		// Cancel disables itself at once, and the call ends as BYE 7.
		assertFalse(screen.findViewById(R.id.cancelButton).isEnabled());
		heard("BYE 7");
		until(screen::isFinishing);
	}

	@Test
	public void callerGivingUpLeavesAMissedCallThatOpensTheCallLog() throws Exception {
		CallInActivity screen = ring("alice");
		server.hangUp(device, true);
		until(screen::isFinishing);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The missed-call notification is looked up by its fixed id.
		Notification missed = shadowOf(nm).getNotification(1900742675);
		assertNotNull(missed);
		assertEquals("Missed call", shadowOf(missed).getContentTitle().toString());
		assertEquals("alice", shadowOf(missed).getContentText().toString());
		Intent open = shadowOf(missed.contentIntent).getSavedIntent();
		assertEquals("com.renmeno.mdc.communicator.CommunicatorTabs", open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("BUNDLE_SHOW_CALLLOG", false));
		// Opening the call log through the notification's intent clears the notification.
		Robolectric.buildActivity(CommunicatorTabs.class, open).setup();
		until(() -> shadowOf(nm).getNotification(1900742675) == null);
	}

	private boolean logged(String peer) {
		// True once exactly one message is stored in the peer's conversation, which is how a
		// logged call shows here.
		return MDService.getInstance().getController().getMessagesDatabase().getConversationMessages(peer, true, false).size() == 1;
	}

	@Test
	public void callsOfEachKindShowInTheHistoryAndItsFilters() throws Exception {
		// the call log is made before the calls, as the first sync makes it
		MDService.getInstance().getController().getMessagesDatabase();
		// Five calls follow: alice answered, carol rejected, erin and frank given up by the
		// caller, and an outgoing call to bob that the server rejects.
		CallInActivity answered = ring("alice");
		answered.findViewById(R.id.answerButton).performClick();
		until(() -> answered.findViewById(R.id.controlsLayout).getVisibility() == View.VISIBLE);
		server.hangUp(device, false);
		until(() -> logged("alice"));
		ring("carol").findViewById(R.id.rejectButton).performClick();
		until(() -> logged("carol"));
		for (String caller : new String[] { "erin", "frank" }) {
			ring(caller);
			server.hangUp(device, true);
			until(() -> logged(caller));
		}
		assertEquals(1, MDService.getInstance().getController().getCallStatus("bob"));
		server.reject(device);
		until(() -> logged("bob"));

		CommunicatorTabs tabs = Robolectric.buildActivity(CommunicatorTabs.class).setup().get();
		// The badge reads 2, the missed calls from erin and frank.
		until(() -> "2".equals(((TextView) tabs.findViewById(R.id.callsBadgeLbl)).getText().toString()));
		tabs.findViewById(R.id.callsLayout).performClick();
		Callable<Integer> shown = () -> {
			RecyclerView list = (RecyclerView) tabs.findViewById(R.id.historyList);
			// Gives -1 while the history list is not yet in the layout, so until keeps waiting.
			return list == null ? -1 : list.getAdapter().getItemCount();
		};
		// All 5 show; the incoming filter drops the outgoing call to bob, leaving 4; the missed
		// filter keeps erin and frank, 2.
		until(() -> shown.call() == 5);
		tabs.findViewById(R.id.historyIncomingBtn).performClick();
		until(() -> shown.call() == 4);
		tabs.findViewById(R.id.historyMissedBtn).performClick();
		until(() -> shown.call() == 2);
	}

	@Test
	public void callCutOffByARingingPhoneCallShowsAsMissed() throws Exception {
		MDService.getInstance().getController().getMessagesDatabase();
		CallInActivity screen = ring("alice");
		TelephonyManager phone = (TelephonyManager) MDService.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing phone call cuts off the incoming app call, which is then logged as missed.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		heard("BYE");
		until(screen::isFinishing);

		CommunicatorTabs tabs = Robolectric.buildActivity(CommunicatorTabs.class).setup().get();
		tabs.findViewById(R.id.callsLayout).performClick();
		until(() -> tabs.findViewById(R.id.historyMissedBtn) != null);
		tabs.findViewById(R.id.historyMissedBtn).performClick();
		until(() -> ((RecyclerView) tabs.findViewById(R.id.historyList)).getAdapter().getItemCount() == 1);
	}

	@Test
	public void callDuringAPhoneCallIsBusy() throws Exception {
		TelephonyManager phone = (TelephonyManager) MDService.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// With the phone off hook, the idle delivers the state change before the ring, so the
		// server hears BUSY and no screen starts.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		server.ring("alice", device);
		heard("BUSY");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
