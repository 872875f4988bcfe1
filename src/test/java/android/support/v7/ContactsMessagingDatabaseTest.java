/*
 * Robolectric tests of ContactsMessagingDatabase on the app's MessagingDB SQLite file. They cover
 * the upgrade from a hand-built version 1 schema, unread counting, history filtering of calls,
 * phone-book cleanup, replacing a contact's keys and parsing of CTV1 key strings. message() builds
 * a message whose sender is its own conversation and whose text carries its time. call() wraps one
 * call entry for addCallLog.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renmeno.android.lib.AppSettingsStore;
import com.renmeno.android.lib.common.AndroidMessagingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ContactsMessagingDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private ContactsMessagingDatabase open() {
		return new ContactsMessagingDatabase(new AndroidMessagingHost(context), new AppSettingsStore(context));
	}

	private static dw message(String id, long time, boolean received) {
		dw m = new dw();
		m.conversationId = id;
		m.date = new Date(time);
		m.text = "hi " + time;
		m.received = received;
		m.senderId = id;
		return m;
	}

	/**
	 * A single entry carrying the given date, initiator and end state, wrapped in the call list
	 * for id.
	 */
	private static void call(ContactsMessagingDatabase db, String id, long time, int initiator, int endState) {
		ds calls = new ds();
		calls.id = id;
		dr entry = new dr();
		entry.date = new Date(time);
		entry.initiator = initiator;
		entry.endState = endState;
		calls.entries.add(entry);
		db.addCallLog(calls);
	}

	@Test
	public void version1DatabaseIsUpgradedKeepingContactsAndMessages() {
		// Creates the three version 1 tables by hand, without a Status column in Messages, with
		// one contact and one message. Opening the database must then upgrade it to version 7 and
		// keep both rows.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("MessagingDB"), null);
		old.execSQL("CREATE TABLE AddressBook (dei TEXT PRIMARY KEY, DisplayName TEXT, Email TEXT)");
		old.execSQL("CREATE TABLE Messages (id TEXT, Date INTEGER, Message BLOB, Extra TEXT, Received INTEGER, SenderID TEXT, PRIMARY KEY (id, Date))");
		old.execSQL("CREATE TABLE AvailableConversations (id TEXT PRIMARY KEY, Date INTEGER,Unread INTEGER)");
		old.execSQL("INSERT INTO AddressBook VALUES ('d1', 'Ann', 'ann@x')");
		old.execSQL("INSERT INTO Messages VALUES ('d1', 5, 'old', null, 0, 'd1')");
		old.setVersion(1);
		old.close();

		ContactsMessagingDatabase db = open();

		assertEquals("Ann", db.getContact("d1").displayName);
		assertEquals(0, db.getUnsentMessages().size());
		call(db, "d1", 10, 2, 3);
		// Reads the upgraded file directly. The message carried over from version 1 must have
		// Status 1, and the old message must not be among the unsent ones.
		Cursor c = SQLiteDatabase.openDatabase(context.getDatabasePath("MessagingDB").getPath(), null, 0)
				.rawQuery("SELECT Status FROM Messages", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(7, db.getDbVersion());
	}

	@Test
	public void unreadCountsAddUpAndClearWhenTheConversationIsRead() {
		ContactsMessagingDatabase db = open();
		db.addMessage(message("d1", 1, true));
		db.addMessage(message("d1", 2, true));
		db.addMessage(message("d2", 3, true));
		db.addMessage(message("d2", 4, false));
		// Three of the four messages were received: two in d1 and one in d2. The fourth, in d2,
		// was sent.
		assertEquals(3, db.getNumUnread());
		assertEquals(2, db.getUnreadCount("d1"));

		// Opening d1's communication cursor with these flags must mark d1 as read. The total falls
		// from 3 to 1, d2's received message, and d2's sent message stays the only unsent one.
		db.getCommunicationCursor("d1", true, true, 0);

		assertEquals(1, db.getNumUnread());
		assertEquals(1, db.getUnsentMessages().size());
	}

	@Test
	public void historyFiltersCallsByInitiatorAndEndState() {
		ContactsMessagingDatabase db = open();
		AppList people = new AppList();
		for (String dei : new String[] { "a", "b", "c" }) {
			do_ contact = new do_();
			contact.dei = dei;
			contact.displayName = dei.toUpperCase();
			people.add(contact);
		}
		db.addContacts(people, 1, false);
		call(db, "a", 1, 1, 1);
		call(db, "b", 2, 2, 1);
		call(db, "c", 3, 2, 3);
		db.addMessage(message("d", 4, true));
		call(db, "unknown", 5, 2, 1);
		// Of the four calls, the missed-call count is 1 here. It must read 0 after the history
		// query filtered by end state further down.
		assertEquals(1, db.getMissedCallCount());

		// getHistory(true, ...) with -1 for both masks returns all five rows: four calls and the
		// one message. Of the four calls, three have initiator 2 (b, c, unknown), the count
		// returned with 1 << 2. Of those, only c has end state 3, the one left when 1 << 3 is
		// added.
		assertEquals(5, db.getHistory(true, true, -1, -1).size());
		assertEquals(3, db.getHistory(false, true, 1 << 2, -1).size());
		Vector missed = db.getHistory(false, true, 1 << 2, 1 << 3);
		assertEquals(1, missed.size());
		assertEquals("c", ((ds) missed.get(0)).id);
		assertEquals(0, db.getMissedCallCount());
	}

	@Test
	public void phoneBookCleanupPurgesConversationsOfRemovedContacts() {
		ContactsMessagingDatabase db = open();
		do_ ann = new do_();
		ann.dei = "a";
		AppList people = new AppList();
		people.add(ann);
		db.addMessage(message("a", 1, true));
		db.addMessage(message("gone", 2, true));
		// The last argument true must drop the conversation of "gone", which is not in the contact
		// list, while a's unread message stays.
		db.addContacts(people, 1, true);
		assertEquals(1, db.getUnreadCount("a"));
		assertEquals(0, db.getUnreadCount("gone"));
	}

	@Test
	public void modifiedContactGetsItsNewKeys() {
		ContactsMessagingDatabase db = open();
		do_ ann = new do_();
		ann.dei = "a";
		ann.encryption = ContactsMessagingDatabase.parseCtv("CTV1||||enc||||sign||||fp");
		AppList people = new AppList();
		people.add(ann);
		db.addContacts(people, 1, false);
		// All three parts of the key string change, and modifyContacts must replace the stored
		// encryption key with enc2.
		ann.encryption = ContactsMessagingDatabase.parseCtv("CTV1||||enc2||||sign2||||fp2");
		db.modifyContacts(people);
		assertEquals("enc2", db.getContactEncryption("a").pubRsaEncryption);
	}

	@Test
	public void ctv1KeyStringIsSplitIntoKeysAndFingerprint() {
		dq keys = ContactsMessagingDatabase.parseCtv("CTV1||||enc||||sign||||fp");
		assertEquals("enc", keys.pubRsaEncryption);
		assertEquals("sign", keys.pubRsaSigning);
		assertEquals("fp", keys.fingerprint);
		// A string with any prefix other than CTV1 yields null rather than keys.
		assertNull(ContactsMessagingDatabase.parseCtv("RSA||||a||||b||||c"));
	}
}
