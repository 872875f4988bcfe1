package com.renmeno.mdc.communicator;

import static com.renmeno.mdc.communicator.CommunicatorScreensTest.unblockMainThreadDeliveries;
import static com.renmeno.mdc.communicator.CommunicatorScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.AppList;
import android.support.v7.LanguageStrings;
import android.support.v7.MessagingContainer;
import android.support.v7.ProfileStore;
import android.support.v7.dw;
import android.view.View;
import android.widget.EditText;

import com.renmeno.android.lib.common.CryptoHelper;
import com.renmeno.android.lib.common.MessagingHttpClient;
import com.renmeno.android.lib.common.RsaKey;
import com.renmeno.mdc.C2DMReceiver;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SecureContainerTest;
import com.renmeno.mdc.SyncController;
import com.renmeno.mdc.tatamdm.R;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import messagingserver.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Messaging under a policy that turns the secure communicator on (StandIn.POLICY). */
@RunWith(RobolectricTestRunner.class)
public class SecuredCommunicatorTest {
	/**
	 * Reused as the login prompt's input after the simulated restart, so both uses must stay the
	 * same value.
	 */
	private static final String PASSWORD = "Secret#Word1";
	private final MessagingServer messagingServer = new MessagingServer(MessagingServer.DEFAULT_PORT);
	private RsaKey peerKey;
	private ManagementServer management;
	private SyncController controller;

	@Before
	public void start() throws Exception {
		unblockMainThreadDeliveries();
		messagingServer.addDevice("peer", "Peer", "peer@example.com");
		messagingServer.start();
		// A fresh peer key pair per test; its public half is published below and the pair itself
		// is handed to the encrypter in fromPeer.
		peerKey = RsaKey.generate();
		String pub = peerKey.getKeyPair().publicKey;
		// The contact record is "CTV1", then the public key twice and its fingerprint, joined by
		// "||||".
		post("contact", new ProfileStore().openTag("smsgs_contact_set").openTag("key").text("CTV1||||" + pub + "||||" + pub + "||||" + RsaKey.fingerprint(pub))
				.closeTag("key").closeTag("smsgs_contact_set"));
		management = StandIn.start(StandIn.POLICY);
		controller = Robolectric.buildService(MDService.class).create().get().getController();
		StandIn.sync(controller);
		controller.getSecureContainer().c(PASSWORD);
	}

	@After
	public void stop() throws Exception {
		// Polling and push end before the servers stop, so the service is no longer talking to
		// them when they go down.
		controller.getMessaging().stopPolling();
		controller.unregisterPush();
		management.stop();
		messagingServer.stop();
		unblockMainThreadDeliveries();
	}

	/** Posts to the messaging server as the peer. */
	private static void post(String path, ProfileStore body) throws Exception {
		// The dei=peer query makes the server treat every request as coming from the peer
		// registered in start.
		new MessagingHttpClient().post("http://127.0.0.1:18765/smsgs/" + path + "?dei=peer", body);
	}

	/** A message of the peer to this device, encrypted as the peer's app does. */
	private String fromPeer(String me, String text) throws Exception {
		AppList to = new AppList();
		// Only this device's encryption key, looked up by its messaging id, is in the recipient
		// list.
		to.add(controller.getMessagingKeys().fetchContact(me).encryption);
		return MessagingContainer.encryptMessageV1(to, text, peerKey, new CryptoHelper(), new RsaKey());
	}

	private static void postFromPeer(String me, String ctv) throws Exception {
		post("msg", new ProfileStore().openTag("smsgs_send_msg").openTag("to_dei").text(me).closeTag("to_dei")
				.openTag("msg").text(ctv).closeTag("msg").closeTag("smsgs_send_msg"));
	}

	@Test
	public void messagesTravelAsCtv1BothWays() throws Exception {
		String me = controller.getMessagingId();
		String ctv = fromPeer(me, "hello device");
		postFromPeer(me, ctv);
		// Delivers a push intent carrying ctmsg=smsgs by hand, in place of one arriving from the
		// push service.
		new C2DMReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ctmsg", "smsgs"));
		waitFor(() -> controller.getSecureContainer().a("peer", false, true).size() == 1);
		assertEquals("hello device", ((dw) controller.getSecureContainer().a("peer", false, true).get(0)).text);

		controller.getSecureContainer().sendMessage("peer", "hello peer");
		// Two deliveries are expected: the peer's message at index 0 and the device's reply at
		// index 1.
		waitFor(() -> messagingServer.delivered().size() == 2);
		// The prefix is the sender id followed by ">peer:" and "<CTV1>", 1 + 4 + 1 + 6 = 12
		// characters, so the reply left the device in the CTV1 format.
		assertEquals(me + ">peer:<CTV1>", messagingServer.delivered().get(1).substring(0, me.length() + 12));
		assertFalse(messagingServer.delivered().get(1).contains("hello peer"));
	}

	@Test
	public void messagesAreStoredEncryptedAndReadInClear() throws Exception {
		controller.getSecureContainer().sendMessage("peer", "kept secret");
		// Opens the MessagingDB file read-only, outside the app's own access path, so the raw
		// bytes of the first Message row can be checked for the plaintext.
		String path = RuntimeEnvironment.getApplication().getDatabasePath("MessagingDB").getPath();
		try (Cursor stored = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT Message FROM Messages", null)) {
			stored.moveToFirst();
			assertFalse(new String(stored.getBlob(0), "UTF-8").contains("kept secret"));
		}
		// The same message read back through the container comes out in clear.
		assertEquals("kept secret", ((dw) controller.getSecureContainer().a("peer", false, true).get(0)).text);
	}

	@Test
	public void unlockingInTheCommunicatorAfterARestartShowsTheWaitingMessage() throws Exception {
		String me = controller.getMessagingId();
		// The ciphertext is made before the restart, while the first controller can still fetch
		// this device's key.
		String ctv = fromPeer(me, "while you were away");
		// the app restarts: a new service, its container locked
		controller.getMessaging().stopPolling();
		controller.unregisterPush();
		controller = Robolectric.buildService(MDService.class).create().get().getController();
		controller.getMessaging();
		// The message is posted after the restart, so it reaches the new, still locked container.
		postFromPeer(me, ctv);
		CommunicatorTabs tabs = Robolectric.buildActivity(CommunicatorTabs.class).setup().get();
		// Types PASSWORD into the container login prompt raised by the communicator and presses
		// its login button.
		Dialog prompt = SecureContainerTest.prompt(LanguageStrings.getInstance().containerLogin);
		SecureContainerTest.views(prompt, EditText.class).get(0).setText(PASSWORD);
		SecureContainerTest.click(prompt, LanguageStrings.getInstance().loginButton);
		tabs.findViewById(R.id.messagesLayout).performClick();
		// After the unlock the messages tab must list exactly the one waiting entry.
		waitFor(() -> tabs.historyFragment.items.size() == 1);
	}

	@Test
	public void lockedContainerAsksForItsPasswordInTheCommunicator() throws Exception {
		controller.getSecureContainer().lock();
		Robolectric.buildActivity(CommunicatorTabs.class).setup();
		ArrayList<View> prompt = new ArrayList<>();
		waitFor(() -> {
			// findViewsWithText appends matches to prompt, so the wait ends once the latest dialog
			// shows the container login text; with no dialog yet the check just returns false.
			if (ShadowDialog.getLatestDialog() != null)
				ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(prompt, LanguageStrings.getInstance().containerLogin, View.FIND_VIEWS_WITH_TEXT);
			return !prompt.isEmpty();
		});
	}
}
