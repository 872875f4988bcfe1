package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.AppException;
import android.support.v7.ContactFetcher;
import android.support.v7.ContactsMessagingDatabase;
import android.support.v7.Log2;
import android.support.v7.ProfileStore;
import android.support.v7.RemoteContact;
import android.support.v7.SecurityManager;

import com.renmeno.clientAPI.CryptoProvider;
import com.renmeno.clientAPI.HttpClient;
import com.renmeno.clientAPI.KeyPair;
import com.renmeno.clientAPI.KeyValueMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This device's messaging keys and the server's key directory. The device's RSA key is made on
 * first use and published to the server as a CTV1 key string; contacts' keys are fetched from the
 * server by device id. Messages kept on the device are encrypted with a random storage key.
 */
public class MessagingKeys implements SecurityManager, ContactFetcher {
	private static final Pattern KEY = Pattern.compile("<key>(.*?)</key>");
	private final SharedPreferences prefs;
	private final HttpClient http;
	private final String contactUrl;
	private RsaKey key;
	private CryptoHelper storageCipher;
	private android.support.v7.dx container;
	private android.support.v7.MessagingContainer engine;

	public MessagingKeys(Context context, HttpClient http, String baseUrl, String dei) {
		prefs = context.getSharedPreferences("messaging_keys", Context.MODE_PRIVATE);
		this.http = http;
		contactUrl = baseUrl + "smsgs/contact?dei=" + dei;
	}

	/** Secured messaging is guarded by the secure container's lock; the engine says whether it is secured. */
	public void lockWith(android.support.v7.dx container, android.support.v7.MessagingContainer engine) {
		this.container = container;
		this.engine = engine;
	}

	/** Refuses secured messaging data while the container is locked (or has no password yet). */
	@Override
	public void verifyAccess() {
		if (isLocked())
			throw new SecurityException("messaging is locked with the secure container");
	}

	@Override
	public boolean isLocked() {
		return engine != null && engine.getSecured() && !container.isUnlocked();
	}

	@Override
	public synchronized CryptoProvider getStorageCipher() throws AppException {
		if (storageCipher == null) {
			CryptoHelper cipher = new CryptoHelper();
			String secret = prefs.getString("storageKey", null);
			if (secret == null) {
				secret = cipher.encode(cipher.generateRandomBytes());
				prefs.edit().putString("storageKey", secret).commit();
			}
			cipher.initKey(secret.toCharArray(), "messages".getBytes());
			storageCipher = cipher;
		}
		return storageCipher;
	}

	@Override
	public synchronized KeyValueMap getPrivateKey() throws AppException {
		if (key == null) {
			KeyPair pair = new KeyPair();
			pair.publicKey = prefs.getString("publicKey", null);
			pair.privateKey = prefs.getString("privateKey", null);
			if (pair.publicKey != null) {
				key = RsaKey.of(pair);
			} else {
				key = RsaKey.generate();
				pair = key.getKeyPair();
				prefs.edit().putString("publicKey", pair.publicKey).putString("privateKey", pair.privateKey).commit();
			}
		}
		return key;
	}

	/** The fingerprint of this device's key, or null before it has one. */
	public String getFingerprint() {
		return RsaKey.fingerprint(prefs.getString("publicKey", null));
	}

	/** Publishes this device's key (made now if it has none) for its contacts to fetch. */
	public void publish() throws AppException {
		String publicKey = getPrivateKey().getKeyPair().publicKey;
		String ctv = "CTV1||||" + publicKey + "||||" + publicKey + "||||" + RsaKey.fingerprint(publicKey);
		http.post(contactUrl, new ProfileStore().openTag("smsgs_contact_set").openTag("key").text(ctv).closeTag("key").closeTag("smsgs_contact_set"));
	}

	@Override
	public RemoteContact fetchContact(String dei) {
		try {
			String answer = http.post(contactUrl, new ProfileStore().openTag("smsgs_contact_get").openTag("dei").text(dei).closeTag("dei").closeTag("smsgs_contact_get"));
			Matcher m = KEY.matcher(answer);
			if (!m.find())
				return null;
			RemoteContact contact = new RemoteContact();
			contact.dei = dei;
			contact.encryption = ContactsMessagingDatabase.parseCtv(m.group(1));
			if (contact.encryption != null)
				contact.encryption.dei = dei;
			return contact;
		} catch (AppException e) {
			Log2.warn("fetchContact " + dei, e);
			return null;
		}
	}
}
