/*
 * End-to-end Robolectric tests of messaging. A local MessagingServer registers one device, peer,
 * and the app's MDService is created, so its SyncController talks to that server. Delivery runs
 * off the test thread, so results are polled with waitFor. After each test, polling is stopped and
 * the server shut down.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renmeno.android.lib.common.MessagingHttpClient;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;

import messagingserver.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MessagingEngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MessagingServer server = new MessagingServer(MessagingServer.DEFAULT_PORT);
	private SyncController controller;

	@Before
	public void startApp() throws Exception {
		server.addDevice("peer", "Peer", "peer@example.com");
		server.start();
		Robolectric.buildService(MDService.class).create();
		controller = MDService.getInstance().getController();
	}

	@After
	public void stop() {
		controller.getMessaging().stopPolling();
		server.stop();
	}

	/**
	 * Checks up to 200 times, 50 ms apart, for about ten seconds in all. The final assert turns a
	 * timeout into a test failure.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	@Test
	public void messageFromPeerIsStoredNotifiedAndOpensTheConversation() throws Exception {
		final ContactsMessagingDatabase db = controller.getMessagesDatabase();
		// The peer contact must reach the database first, so that the incoming message can be
		// matched to it.
		waitFor(() -> db.getContact("peer") != null);
		// The message is posted to the server as coming from peer. A C2DM RECEIVE broadcast with
		// ctmsg set to smsgs is then delivered by hand to the receiver to make the app fetch it.
		new MessagingHttpClient().post("http://127.0.0.1:18765/smsgs/msg?dei=peer",
				MessagingContainer.createSendRequest(controller.getMessagingId(), null, "hello"));

		new com.renmeno.mdc.C2DMReceiver().onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ctmsg", "smsgs"));

		waitFor(() -> db.getNumUnread() == 1);
		Vector messages = controller.getMessaging().getMessages("peer", false, true);
		assertEquals("hello", ((dw) messages.get(0)).text);
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is found by the id "peer".hashCode(). Its text joins the display name
		// and the message, and its intent opens CommunicatorTabs on the peer conversation.
		waitFor(() -> shadowOf(manager).getNotification("peer".hashCode()) != null);
		Notification notification = shadowOf(manager).getNotification("peer".hashCode());
		assertEquals("Peer: hello", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.renmeno.mdc.communicator.CommunicatorTabs", open.getComponent().getClassName());
		assertEquals("peer", open.getStringExtra("BUNDLE_CONVERSATION_ID"));
	}

	@Test
	public void groupMessageIsKeptWhenTheGroupCannotBeFetched() throws Exception {
		// The message names group g1, which the server was never given. It must still be stored as
		// one unread message in conversation g1.
		controller.getMessaging().handleReceivedMessage("<smsgs_msg><from_dei>peer</from_dei><to_group>g1</to_group><msg>hi all</msg></smsgs_msg>");
		assertEquals(1, controller.getMessagesDatabase().getUnreadCount("g1"));
	}

	@Test
	public void messageSentWhileOfflineGoesOutAfterReconnect() throws Exception {
		// With the server down, the send cannot go out. After 300 ms the message must sit in the
		// unsent list. Once the server restarts, refresh() must deliver it in the form
		// sender>peer:text and empty that list.
		server.stop();
		controller.getMessaging().sendMessage("peer", "are you there");
		Thread.sleep(300);
		assertEquals(1, controller.getMessagesDatabase().getUnsentMessages().size());

		server.start();
		controller.getMessaging().refresh();

		waitFor(() -> server.delivered().contains(controller.getMessagingId() + ">peer:are you there"));
		waitFor(() -> controller.getMessagesDatabase().getUnsentMessages().isEmpty());
	}
}
