package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renmeno.android.lib.AppSettingsStore;
import com.renmeno.android.lib.common.AndroidSqlDatabase;
import com.renmeno.android.lib.common.XmlParser;
import com.renmeno.clientAPI.AddressList;
import com.renmeno.clientAPI.ClientCallback;
import com.renmeno.clientAPI.ClientStorage;
import com.renmeno.clientAPI.XmlTextReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<ak> phone = new ArrayList<ak>();

	private final AddressList book = new AddressList() {
		private Iterator<ak> next;
		public void beginEnumeration() { next = phone.iterator(); }
		public ak nextContact() { return next.hasNext() ? next.next() : null; }
		public ak nextContactSummary() { return nextContact(); }
		public void endEnumeration() { next = null; }
		public ak getContact(String id) {
			for (ak c : phone)
				if (c.a().equals(id))
					return c;
			return null;
		}
	};

	private static ak contact(String id, String name) {
		ak c = new ak();
		c.a(id);
		c.a(1, name, 0);
		return c;
	}

	private cd open() throws Exception {
		cd store = new cd(new ClientCallback() {
			public ClientStorage getSettings() { return new AppSettingsStore(context); }
			public XmlTextReader getXmlReader() { return new XmlParser(); }
		}, book, null, (source, destination, action) -> { }, new AndroidSqlDatabase(context));
		store.a();
		return store;
	}

	@Test
	public void updateStoresTheNewContact() throws Exception {
		cd store = open();
		ak ann = contact("1", "Ann");
		store.a(ann, 1);
		ak annie = contact("1", "Annie");
		store.a(ann, annie, 1);
		assertTrue(store.a(annie));
	}

	@Test
	public void dumpSkipsAContactTheBookNoLongerHas() throws Exception {
		cd store = open();
		phone.add(contact("1", "Ann"));
		phone.add(contact("2", "Bob"));
		store.b();
		phone.remove(0);
		HttpState out = new HttpState();
		store.a(out, false);
		assertTrue(out.toString().contains("Bob"));
	}

	@Test
	public void changedAndDeletedContactsAreReportedUntilCommitted() throws Exception {
		cd store = open();
		phone.add(contact("1", "Ann"));
		phone.add(contact("2", "Bob"));

		assertEquals(2, store.b().size());
		assertEquals(2, store.c().size());
		store.a(3);
		assertEquals(0, store.c().size());
		assertEquals(0, store.b().size());

		phone.set(1, contact("2", "Robert"));
		phone.remove(0);
		AppList changes = store.b();

		assertEquals(2, changes.size());
		AppList toSend = store.c();
		assertEquals(1, toSend.size());
		assertEquals("2", ((ak) toSend.iterator().next()).a());
	}
}
