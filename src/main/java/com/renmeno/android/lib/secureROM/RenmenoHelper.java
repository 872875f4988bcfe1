/*
 * Obtains the ROM's manager from the system service registered under "renmeno" and records its API
 * version, which the other classes compare against to decide which calls to make. A static helper
 * writes placeholder contacts into a separate contacts provider, one batch per name, and only when
 * the service reports an API version above 3.
 */
package com.renmeno.android.lib.secureROM;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.CommunitakeManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.Log2;

import java.util.ArrayList;

public final class RenmenoHelper {
	/**
	 * Display names written by seedContacts; each name's index is appended to the number prefix,
	 * so the order of the array determines the numbers.
	 */
	private static final String[] contactNames = {"Oliver Fletcher","Harper Hayes","Nora Barrett","Felix Holloway","Ivy Mercer","Oscar Whitaker","Hazel Lindqvist","Miles Okafor","Clara Sato","Silas Novak","Ruby Keller","Jasper Brennan","Stella Duarte","Hugo Quinn","Iris Hartley","Leo Moreau","Mabel Fischer","Otis Ibarra","Wren Kowalski","Ezra Rossi","Greta Varga","Arlo Tanaka","Vera Horvat","Rowan Sandoval","Elsie Lindgren","Finn Okoro","Pearl Petrov","Gideon Bauer","Tessa Ferreira","Milo Nakamura","June Dalton","Abel Prescott","Lydia Sinclair","Cyrus Whitfield","Faye Aldridge","Dexter Bishop","Opal Carver","Rufus Draper","Nell Ellison","Bruno Foley","Daphne Garner","Quentin Hendry","Edith Ingram","Sergio Jarvis","Lena Kemp","Tobias Lowell","Marta Marsh","Pablo Nash","Ingrid Osborne","Omar Pruitt","Sofia Rhodes","Ramon Sutton","Elena Tate","Kenji Underwood","Yuki Vance","Arjun Waller","Priya Yates","Ivan Zeller","Olga Ashby","Dmitri Blake","Petra Coburn","Mateo Dunmore","Lucia Easton","Nico Fairfax","Agnes Grady","Boris Harlow","Celia Irwin","Dorian Joyce","Esme Kendall","Fabian Langley","Gemma Mayfield","Hector Norwood","Imogen Oakley","Julius Pennington","Kira Radcliffe","Lionel Stanton","Minna Thorne","Iris Halvorsen","Nils Upton","Odette Vaughn","Piers Wexler"};
    private CommunitakeManager manager;
    /**
     * Stays 1 unless the manager reports otherwise, and every feature gated on a higher version
     * stays off at 1.
     */
    private int apiVersion = 1;
	
	public RenmenoHelper(Context context) {
        manager = (CommunitakeManager) context.getSystemService("renmeno");
        try {
            this.apiVersion = manager.getApiVersion();
        } catch (NoSuchMethodError e) {
            // Managers without getApiVersion keep version 1
        }
    }

    public final CommunitakeManager getManager() {
        return this.manager;
    }

    public final int getApiVersion() {
        return apiVersion;
    }

    // Inserts placeholder contacts through the ROM's fake contacts provider
    public static void seedContacts(Context c) {
        // A missing service, a failed cast or a manager without getApiVersion ends seeding
        // silently through the outer catches.
        try {
            CommunitakeManager m = (CommunitakeManager) c.getSystemService("renmeno");
            if (m != null && m.getApiVersion() > 3) {
                for (int i = 0; i < contactNames.length; i++) {
                    String name = contactNames[i];
                    // The index is appended in decimal, so index 3 adds "3" and index 12 adds
                    // "12"; numbers from index 10 upward are one digit longer.
                    String number = "1202555010" + String.valueOf(i);
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    // ops is new on each pass, so this index is always 0 and the back references
                    // below point at the raw contact insert in the same batch.
                    int rawContactIndex = ops.size();
                    // The raw contact has no account; the name and phone rows that follow attach
                    // to it through the back reference.
                    ops.add(ContentProviderOperation.newInsert(
                            toContactsUri(ContactsContract.RawContacts.CONTENT_URI))
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .build());
                    ops.add(ContentProviderOperation.newInsert(
                            toContactsUri(ContactsContract.Data.CONTENT_URI))
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                            .build());
                    ops.add(ContentProviderOperation.newInsert(
                            toContactsUri(ContactsContract.Data.CONTENT_URI))
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build());
                    // Each contact is its own batch, so a failure is logged and the loop moves on
                    // to the next name.
                    try {
                        c.getContentResolver().applyBatch("com.android.fake.contacts", ops);
                    } catch (Exception e) {
                        Log2.error("WritePhoneContact", e);
                    }

                }
            }
        } catch (Exception e) {
        } catch (NoSuchMethodError err) {
        }
    }

    /**
     * Keeps the standard contacts path but swaps the authority, so every insert targets the same
     * provider named in applyBatch.
     */
    private static Uri toContactsUri(Uri uri) {
        return uri.buildUpon().authority("com.android.fake.contacts").build();
    }
}
