package android.support.v7;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renmeno.android.lib.EncryptedFileHandler;
import com.renmeno.android.lib.common.CryptoHelper;
import com.renmeno.android.lib.common.DateFormatter;
import com.renmeno.android.lib.common.XmlParser;
import com.renmeno.clientAPI.SecureChannel;
import com.renmeno.mdc.tatamdm.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import com.renmeno.clientAPI.SqlCursor;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;
import org.w3c.dom.Document;

/**
 * The secure container session: the container's password, the key that encrypts what it stores,
 * the listings of the file server's sites and folders, and the files it keeps (encrypted) for
 * viewing. It starts locked; the password unlocks it for the life of the session.
 * A failure is a dd whose code the screens turn into a prompt or a message.
 */
public final class dx
{
	// secure container

	/** Minimum length of a container password; the set-password prompt states it. */
	static final int MIN_PASSWORD_LENGTH = 8;

	/** Date pattern of the file server's listings, e.g. 2024-05-01T10:00:00+02:00. */
	static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

	private final SharedPreferences prefs;
	private final File storeDir;
	private final String serverUrl;

	/** Encrypts and decrypts the stored files; set while the container is unlocked. */
	private CryptoHelper fileCrypto;

	/** The container's data key (base64), unwrapped by the password; null while locked. */
	private String dataKey;

	private String serverUser;
	private String serverPassword;

	private boolean containerEnabled;

	public dx(Context context)
	{
		prefs = context.getSharedPreferences("secure_container", Context.MODE_PRIVATE);
		storeDir = new File(context.getFilesDir(), "container");
		serverUrl = context.getString(R.string.container_server);
	}

	/** Whether the policy offers the secure container (its button on the main screen). */
	public final boolean e()
	{
		return containerEnabled;
	}

	public final void setContainerEnabled(boolean enabled)
	{
		containerEnabled = enabled;
	}

	public final synchronized boolean hasPassword()
	{
		return prefs.contains("verifier");
	}

	public final synchronized boolean isUnlocked()
	{
		return dataKey != null;
	}

	/**
	 * Sets the container password. The first one creates the container's data key; a later one
	 * needs the container unlocked and re-wraps the same key, so the stored files stay readable.
	 * Throws dd NOT_COMPLEX, OLD_PASSWORD, or LOCKED when a password exists and was not entered.
	 */
	public final synchronized void c(String password) throws AppException
	{
		if (!isComplex(password))
			throw new dd(dd.NOT_COMPLEX);
		CryptoHelper crypto = new CryptoHelper();
		if (hasPassword())
		{
			if (!isUnlocked())
				throw new dd(dd.LOCKED);
			if (verifier(crypto, password, prefs.getString("salt", "")).equals(prefs.getString("verifier", "")))
				throw new dd(dd.OLD_PASSWORD);
		}
		String key = dataKey;
		String keySalt = prefs.getString("keySalt", null);
		if (key == null)
		{
			key = crypto.encode(crypto.generateRandomBytes());
			keySalt = crypto.encode(crypto.generateBytes(16));
		}
		String salt = crypto.encode(crypto.generateBytes(16));
		crypto.initKey(password.toCharArray(), crypto.decode(salt));
		String wrapped = crypto.encode(crypto.encrypt(bytes(key)));
		prefs.edit().putString("salt", salt).putString("verifier", verifier(crypto, password, salt))
			.putString("keySalt", keySalt).putString("wrappedKey", wrapped).commit();
		open(key);
	}

	/**
	 * Unlocks the container with its password. Throws dd NO_PASSWORD when none is set, and
	 * WRONG_PASSWORD when this is not it.
	 */
	public final synchronized void unlock(String password) throws AppException
	{
		if (!hasPassword())
			throw new dd(dd.NO_PASSWORD);
		CryptoHelper crypto = new CryptoHelper();
		String salt = prefs.getString("salt", "");
		if (!verifier(crypto, password, salt).equals(prefs.getString("verifier", "")))
			throw new dd(dd.WRONG_PASSWORD);
		crypto.initKey(password.toCharArray(), crypto.decode(salt));
		open(text(crypto.decrypt(crypto.decode(prefs.getString("wrappedKey", "")))));
	}

	/** Locks the container; the password is needed again. */
	public final synchronized void lock()
	{
		dataKey = null;
		fileCrypto = null;
	}

	/**
	 * The user's credentials for the file server's sites, kept encrypted in the container and sent
	 * with every request.
	 */
	public final synchronized void setServerCredentials(String user, String password) throws AppException
	{
		checkUnlocked();
		serverUser = user;
		serverPassword = password;
		prefs.edit().putString("serverUser", fileCrypto.encode(fileCrypto.encrypt(bytes(user))))
			.putString("serverPassword", fileCrypto.encode(fileCrypto.encrypt(bytes(password)))).commit();
	}

	/**
	 * Lists a folder of a site: its folders first, then its files, each file with the state of its
	 * stored copy. With no site the server's sites are listed.
	 */
	public final Vector getDirectoryInfo(String site, String path, String guid) throws AppException
	{
		checkUnlocked();
		String url = serverUrl + "list";
		if (site != null)
			url += "?site=" + encodeParam(site) + "&path=" + encodeParam(path == null ? "" : path)
				+ "&guid=" + encodeParam(guid == null ? "" : guid);
		String xml = text(fetch(url, dd.FOLDER_NOT_FOUND).data);
		XmlParser xmlParser = new XmlParser();
		Document doc = xmlParser.parse(xml);
		DateFormatter dateFormatter = new DateFormatter();
		dateFormatter.setPattern(DATE_PATTERN);
		SiteFileList list = new SiteFileList();
		list.parseFiles(doc, xmlParser, dateFormatter);
		Vector items = new Vector();
		items.addAll(list.getOtherFiles());
		for (Object o : list.getFiles())
		{
			FileEntry entry = (FileEntry)o;
			entry.state = storedState(entry);
			items.add(entry);
		}
		return items;
	}

	/**
	 * Opens a file of a site for reading, decrypted. A file not stored yet is first fetched from
	 * the server and stored encrypted; document tells a document from an image, for the log.
	 * The caller closes the returned channel.
	 */
	public final SecureChannel openFile(String site, String path, String name, String guid, boolean document) throws AppException
	{
		checkUnlocked();
		File stored = storedFile(site, guid);
		if (!stored.exists())
		{
			Log2.debug("container fetch " + name + (document ? " document" : " image"));
			String url = serverUrl + "file?site=" + encodeParam(site) + "&path=" + encodeParam(path == null ? "" : path)
				+ "&guid=" + encodeParam(guid);
			Response response = fetch(url, dd.FILE_NOT_FOUND);
			storeDir.mkdirs();
			EncryptedFileHandler out = new EncryptedFileHandler();
			out.authenticate(stored.getPath(), "w", fileCrypto);
			try
			{
				out.write(response.data, response.data.length);
			}
			finally
			{
				out.close();
			}
			prefs.edit().putLong("modified." + stored.getName(), response.modified).commit();
		}
		EncryptedFileHandler in = new EncryptedFileHandler();
		in.authenticate(stored.getPath(), "r", fileCrypto);
		return in;
	}

	/** Drops the stored copy of a file, so the next openFile fetches the server's latest. */
	public final void dropCopy(String site, String guid)
	{
		File stored = storedFile(site, guid);
		stored.delete();
		prefs.edit().remove("modified." + stored.getName()).commit();
	}

	/** Deletes every stored file. */
	public final synchronized void deleteAllFiles() throws AppException
	{
		checkUnlocked();
		File[] files = storeDir.listFiles();
		if (files != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			for (File file : files)
			{
				file.delete();
				editor.remove("modified." + file.getName());
			}
			editor.commit();
		}
	}

	/** The stored (encrypted) copy of a file; it need not exist. */
	public final File storedFile(String site, String guid)
	{
		try
		{
			return new File(storeDir, new CryptoHelper().hashHex(bytes(guid), bytes(site)));
		}
		catch (AppException e)
		{
			return new File(storeDir, Integer.toHexString((site + "/" + guid).hashCode()));
		}
	}

	private int storedState(FileEntry entry)
	{
		File stored = storedFile(entry.site, entry.guid);
		if (!stored.exists())
			return FileEntry.NOT_STORED;
		long modified = prefs.getLong("modified." + stored.getName(), 0);
		if (entry.modified != null && entry.modified.getTime() > modified)
			return FileEntry.STORED_OLDER;
		return FileEntry.STORED;
	}

	private void open(String key) throws AppException
	{
		CryptoHelper crypto = new CryptoHelper();
		crypto.initKey(key.toCharArray(), crypto.decode(prefs.getString("keySalt", "")));
		fileCrypto = crypto;
		dataKey = key;
		String user = prefs.getString("serverUser", null);
		if (user != null)
		{
			serverUser = text(crypto.decrypt(crypto.decode(user)));
			serverPassword = text(crypto.decrypt(crypto.decode(prefs.getString("serverPassword", ""))));
		}
	}

	private void checkUnlocked() throws dd
	{
		if (!hasPassword())
			throw new dd(dd.NO_PASSWORD);
		if (!isUnlocked())
			throw new dd(dd.LOCKED);
	}

	/**
	 * At least MIN_PASSWORD_LENGTH characters, two of them capital letters or characters other
	 * than letters and digits.
	 */
	static boolean isComplex(String password)
	{
		if (password == null || password.length() < MIN_PASSWORD_LENGTH)
			return false;
		int strong = 0;
		for (int i = 0; i < password.length(); i++)
		{
			char ch = password.charAt(i);
			if (Character.isUpperCase(ch) || !Character.isLetterOrDigit(ch))
				strong++;
		}
		return strong >= 2;
	}

	private static String verifier(CryptoHelper crypto, String password, String salt) throws AppException
	{
		return crypto.hashHex(bytes(password), crypto.decode(salt));
	}

	/** A server reply: the body and its Last-Modified time (now when the server sends none). */
	static final class Response
	{
		byte[] data;
		long modified;
	}

	/**
	 * GETs a URL with the site credentials. 401 is LOGIN_REQUIRED, 403 BLOCKED, 404 the given
	 * notFound code, any other failure status SERVER_ERROR, and no connection NETWORK_ERROR.
	 */
	private Response fetch(String url, int notFound) throws dd
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (serverUser != null)
			{
				String auth = Base64.encodeToString(bytes(serverUser + ":" + serverPassword), Base64.NO_WRAP);
				connection.setRequestProperty("Authorization", "Basic " + auth);
			}
			int status = connection.getResponseCode();
			if (status == 401)
				throw new dd(dd.LOGIN_REQUIRED);
			if (status == 403)
				throw new dd(dd.BLOCKED);
			if (status == 404)
				throw new dd(notFound);
			if (status != 200)
				throw new dd(dd.SERVER_ERROR);
			Response response = new Response();
			response.modified = connection.getLastModified();
			if (response.modified == 0)
				response.modified = System.currentTimeMillis();
			InputStream in = connection.getInputStream();
			try
			{
				java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[32768];
				int n;
				while ((n = in.read(buffer)) != -1)
					os.write(buffer, 0, n);
				response.data = os.toByteArray();
			}
			finally
			{
				in.close();
			}
			return response;
		}
		catch (FileNotFoundException e)
		{
			throw new dd(notFound, e);
		}
		catch (IOException e)
		{
			Log2.warn("container fetch " + url + " " + e);
			throw new dd(dd.NETWORK_ERROR, e);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(String s)
	{
		try
		{
			return s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String text(byte[] b)
	{
		try
		{
			return new String(b, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// messaging

	private static SyncController controller()
	{
		return MDService.getInstance().getController();
	}

	private static MessagingContainer messaging()
	{
		return controller().getMessaging();
	}

	private static ContactsMessagingDatabase store()
	{
		return controller().getMessagesDatabase();
	}

	/**
	 * Secured messaging is read and sent only while the container is unlocked: dd NO_PASSWORD or
	 * LOCKED otherwise, as for the container's files.
	 */
	private void checkMessaging() throws dd
	{
		if (controller().getMessagingKeys().isLocked())
			checkUnlocked();
	}

	/** Whether messaging is on; without it conversations are read-only. */
	public final boolean g()
	{
		return messaging().getMessagingEnabled();
	}

	/** Whether messaging is secured: end-to-end encrypted and kept encrypted on the device. */
	public final boolean h()
	{
		return messaging().getSecured();
	}

	/** The conversation with a contact or group, marking its notification read; null if unknown. */
	public final dt e(String id) throws AppException
	{
		checkMessaging();
		return (dt) messaging().getConversation(id);
	}

	/** The group with this guid, asked from the server when it is not stored yet. */
	public final du g(String guid) throws AppException
	{
		checkMessaging();
		du group = (du) messaging().getGroup(guid);
		if (group == null)
			throw new AppException("no group " + guid);
		return group;
	}

	/** A conversation's messages (dw) and calls (dr), oldest first; reading it marks it read. */
	public final Vector a(String id, boolean calls, boolean messages) throws AppException
	{
		checkMessaging();
		return messaging().getMessages(id, calls, messages);
	}

	/** The conversation's rows from offset on, for reading one by one with a(cursor). */
	public final SqlCursor a(String id, boolean calls, boolean messages, int offset) throws AppException
	{
		checkMessaging();
		return messaging().getMessageCursor(id, calls, messages, offset);
	}

	/** The message (dw) or call (dr) at the cursor's row. */
	public final Object a(SqlCursor cursor) throws AppException
	{
		checkMessaging();
		return messaging().readMessage(cursor);
	}

	/** True once after a message arrived out of order in this conversation: reload it whole. */
	public final boolean f(String id)
	{
		return messaging().checkAndClearFlag(id);
	}

	/** Polls the server now; data is the push notification's content, if one triggered it. */
	public final void d(String data)
	{
		messaging().triggerPoll(data);
	}

	/** The phonebook: every contact (dp), by name. */
	public final Vector k() throws AppException
	{
		checkMessaging();
		return store().getContactSummaries();
	}

	/** The favorites: the up to 10 contacts (dp) or groups (du) with the most messages and calls. */
	public final Vector n() throws AppException
	{
		checkMessaging();
		return store().getRecentConversations();
	}

	/** Unread messages of all conversations. */
	public final int l() throws AppException
	{
		checkMessaging();
		return store().getNumUnread();
	}

	/** Missed calls since the history was last looked at. */
	public final int o() throws AppException
	{
		checkMessaging();
		return store().getMissedCallCount();
	}

	/**
	 * The history, newest first: conversations (dt) and calls (ds). showCalls lists calls only,
	 * showIncoming incoming calls only, showMissed missed calls only; with none of them everything
	 * is listed. With a contactId only that contact's entries are kept.
	 */
	public final Vector a(String contactId, boolean showCalls, boolean showIncoming, boolean showMissed) throws AppException
	{
		boolean callsOnly = showCalls || showIncoming || showMissed;
		checkMessaging();
		Vector history = store().getHistory(!callsOnly, true, showIncoming || showMissed ? 1 << 2 : -1, showMissed ? 1 << 3 : -1);
		if (contactId != null)
		{
			Vector mine = new Vector();
			for (Object item : history)
				if (contactId.equals(item instanceof ds ? ((ds) item).id : ((dt) item).id))
					mine.add(item);
			history = mine;
		}
		return history;
	}

	/** Whether this device has its own message keys (so its messages can be end-to-end encrypted). */
	public final boolean t()
	{
		return h() && s() != null;
	}

	/** The fingerprint of this device's message key, or null before it has one. */
	public final String s()
	{
		return controller().getMessagingKeys().getFingerprint();
	}

	/** The fingerprint of a contact's message key, or null when its key is not known. */
	public final String i(String dei)
	{
		dq keys = store().getContactEncryption(dei);
		return keys == null ? null : keys.fingerprint;
	}

	/** Whether the contact's stored key is the one its fingerprint names. */
	public final boolean j(String dei)
	{
		dq keys = store().getContactEncryption(dei);
		return keys != null && keys.fingerprint != null
				&& keys.fingerprint.equals(com.renmeno.android.lib.common.RsaKey.fingerprint(keys.pubRsaEncryption));
	}

	/** Sends a message to a contact or group; it waits in the outbox while the server is out of reach. */
	public final void sendMessage(String id, String text) throws AppException
	{
		checkMessaging();
		messaging().sendMessage(id, text);
	}

	/** Deletes one conversation with its calls. */
	public final void deleteCommunication(String id) throws AppException
	{
		checkMessaging();
		store().deleteCallLog(id);
	}

	/** Deletes all conversations and calls. */
	public final void deleteConversation() throws AppException
	{
		checkMessaging();
		store().deleteConversations();
	}

	public final void refresh()
	{
		messaging().refresh();
	}
}
