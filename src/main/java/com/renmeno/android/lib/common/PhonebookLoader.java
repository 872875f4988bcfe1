/*
 * Runs once as a task. When secured, it first publishes this device's key. It then POSTs a
 * phonebook request and parses each contact block of the answer into a contact with dei, name,
 * email and an optional CTV key. The list is written to the database as type 1, and the screens
 * are told only after that write. An AppException from publishing or the request is logged and
 * ends the run, so a failed publish also skips the load.
 */
package com.renmeno.android.lib.common;

import android.support.v7.AppException;
import android.support.v7.AppList;
import android.support.v7.ContactsMessagingDatabase;
import android.support.v7.Log2;
import android.support.v7.ProfileStore;
import android.support.v7.do_;

import com.renmeno.android.lib.AMessagingObserver;
import com.renmeno.clientAPI.HttpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brings the messaging phonebook in step with the server's directory at start: publishes this
 * device's key when messaging is secured, then replaces the phone-book contacts (type 1) with the
 * server's list, with their keys, and tells the screens.
 */
public class PhonebookLoader implements Runnable {
	/**
	 * (?s) lets a block span line breaks, and the lazy .*? stops at the first closing tag, so the
	 * blocks are taken one by one.
	 */
	private static final Pattern CONTACT = Pattern.compile("(?s)<contact>(.*?)</contact>");
	private final HttpClient http;
	private final String url;
	private final ContactsMessagingDatabase database;
	private final MessagingKeys keys;
	private final boolean secured;

	public PhonebookLoader(HttpClient http, String baseUrl, String dei, ContactsMessagingDatabase database, MessagingKeys keys, boolean secured) {
		this.http = http;
		this.url = baseUrl + "smsgs/phonebook?dei=" + dei;
		this.database = database;
		this.keys = keys;
		this.secured = secured;
	}

	@Override
	public void run() {
		try {
			if (secured)
				keys.publish();
			String answer = http.post(url, new ProfileStore().openTag("smsgs_phonebook_get").closeTag("smsgs_phonebook_get"));
			AppList contacts = new AppList();
			Matcher m = CONTACT.matcher(answer);
			while (m.find()) {
				do_ contact = new do_();
				contact.dei = field(m.group(1), "dei");
				contact.displayName = field(m.group(1), "name");
				contact.email = field(m.group(1), "email");
				// A contact with no email tag gets an empty string rather than null.
				if (contact.email == null)
					contact.email = "";
				String key = field(m.group(1), "key");
				if (key != null)
					contact.encryption = ContactsMessagingDatabase.parseCtv(key);
				contacts.add(contact);
			}
			database.addContacts(contacts, 1, true);
			new AMessagingObserver(null).onPhonebookChanged();
		} catch (AppException e) {
			Log2.warn("load phonebook", e);
		}
	}

	private static String field(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		// Only the first match is taken. &amp; is decoded last, so &amp;lt; comes out as the
		// literal text &lt;.
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
	}
}
