/*
 * Checks that, once the device is marked as the secure ROM with API version 4, the boot-completed
 * broadcast makes the boot receiver insert contacts into the provider registered under
 * com.android.fake.contacts. FakeContacts records each inserted ContentValues in call order. The
 * test then reads only those recorded rows. Display names must carry no surrounding whitespace,
 * there must be exactly 81 distinct names, and the total must be exactly three rows per contact.
 */
package com.renmeno.android.lib.secureROM;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.CommunitakeManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.renmeno.android.lib.VendorDevice;
import com.renmeno.mdc.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** On the secure ROM the boot receiver seeds the ROM's placeholder contact store. */
@RunWith(RobolectricTestRunner.class)
public class ContactSeedingTest {
    /** The ROM's placeholder contacts provider: keeps the rows inserted. */
    public static class FakeContacts extends ContentProvider {
        /**
         * Every insert lands here in call order. query returns null, so the test reads this list
         * directly instead of querying the provider.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The new id is the list size after the add, so the first insert gets id 1, the second
            // id 2, and so on.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void bootSeedsEightyOneDistinctContacts() {
        CommunitakeManager rom = new CommunitakeManager();
        rom.setApiVersion(4);
        VendorDevice.secureRom(rom);
        // The provider is registered before the broadcast is sent, so the receiver's inserts under
        // this authority reach it.
        FakeContacts contacts = Robolectric.buildContentProvider(FakeContacts.class).create("com.android.fake.contacts").get();

        new BootReceiver().onReceive(VendorDevice.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        HashSet<String> names = new HashSet<String>();
        for (ContentValues row : contacts.rows) {
            // Only structured-name data rows carry a display name. Other rows are skipped here but
            // still count in the final size check.
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                String name = row.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
                assertEquals(name.trim(), name);
                names.add(name);
            }
        }
        // A set, so a name inserted twice counts once. The next line then demands 3 × 81 = 243
        // rows in all.
        assertEquals(81, names.size());
        assertEquals(3 * 81, contacts.rows.size());
    }
}
