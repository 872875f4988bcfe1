/*
 * Drives CreateGroupActivity against a local messaging server after the app's service starts,
 * checking what pressing the create button does. The first test waits for the server's two devices
 * to reach the contacts database, types a name and ticks both rows, then follows the started
 * intent to the group kept by messaging. The second presses create with nothing filled in and
 * checks that nothing is made.
 */
package com.renmeno.mdc.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.du;
import android.widget.EditText;
import android.widget.ListView;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;
import com.renmeno.mdc.tatamdm.R;

import messagingserver.MessagingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {
	private final MessagingServer server = new MessagingServer(MessagingServer.DEFAULT_PORT);
	private SyncController controller;

	@After
	public void stop() {
		controller.getMessaging().stopPolling();
		server.stop();
	}

	/**
	 * Tries up to 200 times, idling the main looper and sleeping 50 ms between tries (about 10 s
	 * plus looper time), then asserts once more so a timeout fails the test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	@Test
	public void groupIsMadeOnTheServerStoredAndItsConversationOpens() throws Exception {
		server.addDevice("ann", "Ann", "");
		server.addDevice("bob", "Bob", "");
		server.start();
		Robolectric.buildService(MDService.class).create();
		controller = MDService.getInstance().getController();
		// Both devices added before start must be contacts before the activity's list has two rows
		// to tick.
		waitFor(() -> controller.getMessagesDatabase().getContactSummaries().size() == 2);

		CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.groupName)).setText("Team");
		ListView contacts = (ListView) activity.findViewById(R.id.groupContacts);
		contacts.setItemChecked(0, true);
		contacts.setItemChecked(1, true);
		activity.findViewById(R.id.createGroupButton).performClick();

		// peek leaves the intent in place so getNextStartedActivity can take it below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(activity.isFinishing());
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.renmeno.mdc.communicator.CommunicatorActivity", open.getComponent().getClassName());
		// The conversation id handed to the communicator is the group's guid; looking it up must
		// give the typed name and both ticked members.
		String guid = open.getStringExtra("BUNDLE_CONVERSATION_ID");
		du group = (du) controller.getMessaging().getGroup(guid);
		assertNotNull(group);
		assertEquals("Team", group.displayName);
		assertEquals(2, group.members.size());
	}

	@Test
	public void aGroupNeedsANameAndMembers() throws Exception {
		// No devices are added, so there are no contacts to tick and the name stays empty.
		server.start();
		Robolectric.buildService(MDService.class).create();
		controller = MDService.getInstance().getController();
		CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();

		activity.findViewById(R.id.createGroupButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Without a name or members the activity stays open and the history holds no entries.
		assertTrue(!activity.isFinishing());
		assertEquals(0, controller.getMessagesDatabase().getHistory(true, false, 0, 0).size());
	}
}
