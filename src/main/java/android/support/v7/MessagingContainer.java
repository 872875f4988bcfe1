/*
 * Runs messaging for one account. It keeps the enabled and secured flags in settings, builds the
 * server URLs, queues outgoing messages and turns incoming message XML into stored messages and
 * notifications. Outgoing text goes through sendMessage into the message store and the outbox, and
 * then triggerPoll starts or wakes a PollingThread. Received XML enters through
 * handleReceivedMessage, which may first decrypt the CTV1 format and then stores, notifies and
 * updates the per-conversation timestamps. When secured is set, message bodies are stored through
 * the security manager's storage cipher, and triggerPoll does nothing while that manager is
 * locked. initialize must run before polling or group calls, because it sets messageUrl, groupUrl
 * and dei.
 */
package android.support.v7;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.renmeno.clientAPI.MessagingHost;
import com.renmeno.clientAPI.ContactFilter;
import com.renmeno.clientAPI.CryptoProvider;
import com.renmeno.clientAPI.DateFormatter;
import com.renmeno.clientAPI.HttpClient;
import com.renmeno.clientAPI.KeyValueMap;
import com.renmeno.clientAPI.Notifier;
import com.renmeno.clientAPI.SqlCursor;
import com.renmeno.clientAPI.XmlTextReader;

public final class MessagingContainer extends Thread {
	/**
	 * Fixed salt passed to crypto.initKey in both encryptMessageV1 and decryptMessageV1; the two
	 * sides derive the same symmetric key only while this value is identical.
	 */
	private final static byte[] keySeed = "1234567890".getBytes();
	ContactsMessagingDatabase messageStore;
	ContactFetcher contactFetcher;
	boolean secured = false;
	MessagingHost account;
	XmlTextReader xmlParser;
	HttpClient httpClient;

	private String groupUrl;
	String messageUrl;
	String dei;
	/**
	 * Holds the notification ids shown per conversation (the conversation id's hashCode), so
	 * cancelNotifications can cancel them all and markRead can remove one.
	 */
	private Set notifiedIds = new HashSet();

	private boolean messagingEnabled = false;
	/**
	 * Maps a conversation id to its TimestampEntry; updateTimestamp writes it and
	 * checkAndClearFlag reads it.
	 */
	private AppMap timestamps = new AppMap(20);
	private ContactFilter settingsStore;
	SecurityManager securityManager;
	private DateFormatter clientConfig;
	Notifier notifier;
	ForegroundTracker pushService;

	/**
	 * Cleared by stopPolling and resetPolling, and set again when triggerPoll starts a new
	 * PollingThread.
	 */
	boolean pollRunning = true;
	int retryCount = 0;
	/**
	 * Outgoing messages that are waiting to be sent; filled by initialize from the store's unsent
	 * messages and by sendMessage.
	 */
	SynchronizedStack outbox = new SynchronizedStack();
	/**
	 * When this is null, triggerPoll creates and starts a new PollingThread; stopPolling and
	 * resetPolling set it to null so the next trigger starts a fresh one.
	 */
	PollingThread pollingThread;

	public MessagingContainer(MessagingHost _account, ContactFilter clientStorage, DateFormatter _clientConfig, SecurityManager _securityManager, Notifier _notifier, ForegroundTracker _pushService, ContactsMessagingDatabase _messageStore, ContactFetcher _contactFetcher) {
		account = _account;
		settingsStore = clientStorage;
		clientConfig = _clientConfig;
		xmlParser = account.getXmlParser();
		httpClient = account.getHttpClient();
		securityManager = _securityManager;
		notifier = _notifier;
		pushService = _pushService;
		messageStore = _messageStore;
		contactFetcher = _contactFetcher;

		// Any non-null stored value counts as on; setMessagingEnabled writes "1" for on and null
		// for off. If the read fails, both flags stay false.
		try {
			if (settingsStore.getValue("MESSAGING_ENABLED_STORAGE") != null) {
				messagingEnabled = true;
			}
			if (settingsStore.getValue("MESSAGING_SECURED_STORAGE") != null) {
				secured = true;
			}
			if (notifier != null) {
				notifier.setEnabled(messagingEnabled);
			}
		} catch (AppException ex) {
			Log2.error("MessagingContainer get stored values", ex);
		}
	}

	public boolean getMessagingEnabled() {
		return messagingEnabled;
	}

	public void setMessagingEnabled(boolean messagingEnabled_, boolean _secured) {
		try {
			if (messagingEnabled_) {
				messagingEnabled = true;
				settingsStore.setValue("MESSAGING_ENABLED_STORAGE", "1");
			} else {
				messagingEnabled = false;
				settingsStore.setValue("MESSAGING_ENABLED_STORAGE", null);
				// Turning messaging off shuts the store down with false, whereas stopPolling
				// passes true.
				messageStore.shutdown(false);
			}

			// The store's cache is reset only when the secured mode actually changes, because
			// encryptMessage and decryptMessage handle message data differently in each mode.
			if (secured != _secured) {
				messageStore.resetCache();
			}
			secured = _secured;
			if (secured) {
				settingsStore.setValue("MESSAGING_SECURED_STORAGE", "1");
			} else {
				settingsStore.setValue("MESSAGING_SECURED_STORAGE", null);
			}
			notifier.setEnabled(messagingEnabled);
		} catch (AppException ex) {
			Log2.error("setMessagingEnabled", ex);
		}
	}
	public boolean getSecured() {
		return secured;
	}


	/**
	 * baseUrl is joined directly to "smsgs/...", so it needs its own trailing '/'; for a dei D,
	 * both URLs end in "?dei=D".
	 */
	public void initialize(String baseUrl, String _dei) {
		dei = _dei;
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(baseUrl).append("smsgs/msg?dei=").append(dei);
		messageUrl = urlBuffer.toString();

		urlBuffer = new StringBuffer();
		urlBuffer.append(baseUrl).append("smsgs/group?dei=").append(dei);
		groupUrl = urlBuffer.toString();

		// Messages left unsent in the store are queued again. A poll starts for them right away
		// only when not secured; otherwise they wait for the next triggerPoll.
		if (messagingEnabled) {
			Vector pendingMessages = messageStore.getUnsentMessages();
			for (int i = 0; i < pendingMessages.size();i++) {
				outbox.push(pendingMessages.get(i));
			}
			if (pendingMessages.size() > 0 && !secured) {
				triggerPoll((String)null);
			}
		}
	}

	public void refresh() {
		triggerPoll((String)null);
	}

	/**
	 * In secured mode the current thread reference is dropped and pollRunning is cleared, so the
	 * triggerPoll below starts a new PollingThread instead of waking the old one; triggerPoll
	 * still returns early if messaging is off or the manager is locked.
	 */
	public void resetPolling() {
		if (secured) {
			pollRunning = false;
			pollingThread = null;
			messageStore.resetCache();
		}
		triggerPoll((String)null);
	}

	public void triggerPoll(String notificationData) {
		if (!messagingEnabled) {
			return;
		}
		if (secured && securityManager.isLocked()) {
			return;
		}
		// With non-empty notificationData, a summary notification under the fixed id 597296244 is
		// shown when no current cell is known, or when secured and the notifier does not match
		// that cell. Its count is the unread total plus one, so 2 unread puts "3" in place of
		// @@1@@.
		if (notificationData != null && notificationData.length() > 0) {
			try {
				CellId pushId = pushService.getCurrentCell();
				if (pushId == null || (!notifier.matches(pushId) && secured)) {
					int messageCount = messageStore.getTotalUnreadCount() + 1;
					String title = LanguageStrings.getInstance().secureMessagesReceived;
					title = StringUtil.replace(title, "@@1@@", String.valueOf(messageCount));
					notifier.showNotification(597296244, title, 1, (String)null);
				}
			} catch (AppException ex) {
				Log2.error("MessagingContainer.notifyPushNotification", ex);
			}
		}
		// Locking this makes the null check and the creation of pollingThread atomic, so two
		// concurrent triggers cannot both start a thread; an existing thread is woken with
		// notifyAll on its own monitor.
		synchronized(this) {
			retryCount = 0;
			if (pollingThread == null) {
				pollRunning = true;
				pollingThread = new PollingThread(this);
				pollingThread.start();
			} else {
				PollingThread thread = pollingThread;
				synchronized(thread) {
					thread.notifyAll();
				}
			}
		}
	}

	/**
	 * This only drops the reference and clears pollRunning; it does not interrupt the thread
	 * object.
	 */
	public void stopPolling() {
		pollRunning = false;
		pollingThread = null;
		messageStore.shutdown(true);
	}

	public Vector getConversations() {
		securityManager.verifyAccess();
		return messageStore.getConversations();
	}

	/**
	 * Opening a conversation marks it read, which cancels its notifications, before the
	 * conversation is loaded.
	 */
	public Conversation getConversation(String id) {
		securityManager.verifyAccess();
		markRead(id);
		return messageStore.getConversation(id);
	}

	public int getPendingCount() {
		return messageStore.getTotalUnreadCount();
	}

	/**
	 * Returns true at most once for each stale mark set by updateTimestamp and clears the flag as
	 * it reads it; an unknown id gives false.
	 */
	public boolean checkAndClearFlag(String conversationId) {
		boolean stale = false;
		TimestampEntry entry = (TimestampEntry)this.timestamps.get(conversationId);
		if (entry != null && entry.stale) {
			stale = true;
			entry.stale = false;
			this.timestamps.replace(conversationId, entry);
		}
		return stale;
	}

	/**
	 * Each Message2 in the result has its text rebuilt from data by decryptMessage; entries of
	 * other types are returned unchanged.
	 */
	public Vector getMessages(String dei, boolean olderFirst, boolean decrypt) {
		securityManager.verifyAccess();
		Vector messages = messageStore.getMessages(dei, olderFirst, decrypt);
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i) instanceof Message2) {
				decryptMessage((Message2)messages.get(i));
			}
		}
		return messages;
	}

	public SqlCursor getMessageCursor(String dei, boolean olderFirst, boolean decrypt, int maxCount) {
		securityManager.verifyAccess();
		SqlCursor cursor = messageStore.getMessageCursor(dei, olderFirst, decrypt, maxCount);
		return cursor;
	}

	/**
	 * Column indexes are looked up by name for every row read. Received maps to true only for the
	 * value 1, and Message2 text is rebuilt from the blob by decryptMessage.
	 */
	public Object readMessage(SqlCursor cursor) {
		securityManager.verifyAccess();
		ContactsMessagingDatabase db = messageStore;
		int dateCol = cursor.getRow().getColumnIndex("Date");
		int messageCol = cursor.getRow().getColumnIndex("Message");
		int receivedCol = cursor.getRow().getColumnIndex("Received");
		int idCol = cursor.getRow().getColumnIndex("SenderID");
		int statusCol = cursor.getRow().getColumnIndex("Status");

		int initiatorCol = cursor.getRow().getColumnIndex("initiator");
		int lenMilliCol = cursor.getRow().getColumnIndex("len_milli");
		int endStateCol = cursor.getRow().getColumnIndex("end_state");
		Object message;

		// rows without message content are call log entries
		if (!cursor.getRow().isNull(messageCol)) {
			Message2 m = new Message2();
			m.date = new Date(cursor.getRow().getLong(dateCol));
			m.data = cursor.getRow().getBlob(messageCol);
			m.received = cursor.getRow().getInt(receivedCol) == 1;
			m.senderId = cursor.getRow().getString(idCol);
			m.status = cursor.getRow().getInt(statusCol);
			message = m;
		} else {
			CallLogEntry m;
			message = (m = new CallLogEntry());
			m.date = new Date(cursor.getRow().getLong(dateCol));
			m.initiator = cursor.getRow().getInt(initiatorCol);
			m.lenMilli = cursor.getRow().getInt(lenMilliCol);
			m.endState = cursor.getRow().getInt(endStateCol);
		}
		if (message instanceof Message2) {
			decryptMessage((Message2)message);
		}
		return message;
	}

	/**
	 * Posts group_name and one dei element per contact to groupUrl. The reply supplies the guid,
	 * the given name replaces any name parsed from the reply, and the given contacts are added as
	 * members. The group is then saved and returned as re-read from the store.
	 */
	public Group createGroup(String groupName, AppList contacts) throws AppException {
		securityManager.verifyAccess();
		String url = groupUrl;
		ProfileStore xml = new ProfileStore();
		xml.openTag("smsgs_group_set");
		xml.openTag("group_name").text(groupName).closeTag("group_name");
		AppIterator i = contacts.iterator();
		while(i.hasNext()) {
			String dei = (String)i.next();
			xml.openTag("dei").text(dei).closeTag("dei");
		}
		xml.closeTag("smsgs_group_set");
		Group group = requestGroup(url, xml);
		// requestGroup returns null after five failed posts, which becomes an AppException here.
		if (group == null) {
			throw new AppException("failed to create group");
		}
		group.displayName = groupName;

		i = contacts.iterator();
		while (i.hasNext()) {
			Contact c = new Contact();
			c.dei = (String)i.next();
			group.members.add(c);
		}
		messageStore.saveGroup(group);
		// Creates the conversation entry for the new group's guid with the current time and 0.
		messageStore.updateConversation(group.guid, new Date(), 0);
		return messageStore.getGroup(group.guid);
	}

	/**
	 * The store is checked first. On a miss, the group is fetched by uuid with an empty request
	 * body, saved and re-read; null is returned when every fetch attempt fails.
	 */
	public Group getGroup(String uuid) {
		securityManager.verifyAccess();
		Group group = messageStore.getGroup(uuid);
		if (group == null) {
			String url = groupUrl;
			url += "&group=" + uuid;
			group = requestGroup(url, new ProfileStore());
			if (group == null)
				return null;
			messageStore.saveGroup(group);
			group = messageStore.getGroup(group.guid);
		}
		return group;
	}

	/**
	 * The text is encrypted for storage before addMessage, so the stored data follows the secured
	 * mode. The message then goes on the outbox, and triggerPoll starts or wakes the polling
	 * thread.
	 */
	public void sendMessage(String dei, String messageText) {
		securityManager.verifyAccess();
		Message2 message = new Message2();
		message.conversationId = dei;
		message.date = new Date();
		message.received = false;
		message.text = messageText;
		encryptMessage(message);

		messageStore.addMessage(message);
		displayNotification(message.conversationId, message.text, false, true);
		outbox.push(message);
		triggerPoll((String)null);
	}

	/**
	 * toDei takes precedence; toGroup is used only when toDei is null.
	 */
	static ProfileStore createSendRequest(String toDei, String toGroup, String messageText) {
		ProfileStore xml = new ProfileStore();
		xml.openTag("smsgs_send_msg");
		if (toDei != null) {
			xml.openTag("to_dei").text(toDei).closeTag("to_dei");
		} else {
			xml.openTag("to_group").text(toGroup).closeTag("to_group");
		}
		xml.openTag("msg").text(messageText).closeTag("msg");
		xml.closeTag("smsgs_send_msg");
		return xml;
	}

	void handleReceivedMessage(String xmlText) {
		if (Log2.isDebugEnabled()) {
			Log2.debug("handleReceivedMessage " + xmlText);
		}
		try {
			Document xmlDoc = xmlParser.parse(xmlText);
			Message2 message = new Message2();
			message.received = true;
			// A to_group element makes this a group message whose conversation id is the group
			// uuid, and getGroup makes sure that group is stored locally. Without one, the
			// conversation is the sender and senderId becomes null, which later selects the
			// contact name for the notification.
			NodeList fromNodes = xmlDoc.getElementsByTagName("from_dei");
			message.senderId = xmlParser.getText(fromNodes.item(0));
			NodeList groupNodes = xmlDoc.getElementsByTagName("to_group");
			if (groupNodes.getLength() > 0) {
				message.conversationId = xmlParser.getText(groupNodes.item(0));
				getGroup(message.conversationId);
			} else {
				message.conversationId = message.senderId;
				message.senderId = null;
			}
			NodeList msgNodes = xmlDoc.getElementsByTagName("msg");
			message.text = xmlParser.getText(msgNodes.item(0));
			// CTV1 content needs the sender's encryption data. It is taken from the store, or else
			// fetched with contactFetcher and cached. If none can be obtained, or decryption
			// throws, the message is logged and dropped without being stored.
			if (message.text.startsWith("<CTV1>")) {
				String senderDei = message.senderId;
				if (senderDei == null) {
					senderDei = message.conversationId;
				}
				ContactEncryption format = messageStore.getContactEncryption(senderDei);
				if (format == null) {
					RemoteContact remote = contactFetcher.fetchContact(senderDei);
					if (remote != null) {
						format = remote.encryption;
						if (format != null) {
							messageStore.setContactEncryption(senderDei, remote.encryption);
						}
					}
					if (remote == null || format == null) {
						Log2.error("failed to fetch the remote contacts encryption data " + senderDei + " " + message.text);
						return;
					}
				}
				try {
					message.text = decryptMessageV1(xmlParser, message.text, dei, securityManager.getPrivateKey(), format, account.getCrypto(), account.createRsaKey());
				} catch (Exception ex) {
					Log2.error("decyrptMsgV1 failed " + message.text, ex);
					return;
				}
			}
			// The received time is the local processing time, and the plain text is encrypted for
			// storage the same way as sent messages.
			message.date = new Date();
			encryptMessage(message);
			messageStore.addMessage(message);
			try {
				CellId pushId = pushService.getCurrentCell();
				// A notification appears only when no current cell is known or the notifier does
				// not match it; the shared summary notification is cancelled first.
				if (pushId == null || !notifier.matches(pushId)) {
					notifier.cancel(597296244);
					String conversationId = message.conversationId;
					String defaultName = LanguageStrings.getInstance().unknown;
					String senderName;
					if (message.senderId == null) {
						do_ contact = messageStore.getContact(conversationId);
						senderName = contact != null ? contact.displayName : defaultName;
					} else {
						Group group = messageStore.getGroup(conversationId);
						senderName = group != null ? group.displayName : defaultName;
					}
					int unreadCount = messageStore.getUnreadCount(conversationId);
					String text = message.text;
					// A secured store shows the generic secure text, more than one unread message
					// shows messagesReceived, and otherwise the message text itself is shown.
					// @@1@@ becomes the unread count, so 3 unread unsecured gives the name, ": "
					// and messagesReceived with 3.
					if (secured) {
						text = LanguageStrings.getInstance().secureMessagesReceived;
					} else if (unreadCount > 1) {
						text = LanguageStrings.getInstance().messagesReceived;
					}
					String notificationText = senderName + ": " + StringUtil.replace(text, "@@1@@", String.valueOf(unreadCount));
					// one notification per conversation, identified by its hash code
					int notificationId = conversationId.hashCode();
					notifiedIds.add(notificationId);
					notifier.showNotification(notificationId, notificationText, 1, conversationId);
				}
			} catch (AppException ex) {
				Log2.error("MessagingContainer.displayNotification ", ex);
			}
			// The sound plays on its own thread, so the timestamp update and message display below
			// do not wait for it.
			new PlaySoundThread(this, "play sound").start();
			updateTimestamp(message.conversationId, message.date);
			displayNotification(message.conversationId, message.text, true, false);
		} catch (AppException ex) {
			Log2.error("parseXML " + xmlText, ex);
		}
	}

	/**
	 * Sets data from text: ciphertext when secured, otherwise the text's bytes in the platform
	 * default charset. If the cipher fails, a warning is logged and data keeps its previous value.
	 */
	private void encryptMessage(Message2 msg) {
		if (secured) {
			try {
				msg.data = securityManager.getStorageCipher().encrypt(msg.text.getBytes());
			} catch (AppException exx) {
				Log2.warn("sendMessage encrypt " + msg.text, exx);
			}
		} else {
			msg.data = msg.text.getBytes();
		}
	}

	/**
	 * Reverses encryptMessage; if the cipher fails, text is left unchanged.
	 */
	private void decryptMessage(Message2 msg) {
		if (secured) {
			try {
				msg.text = new String(securityManager.getStorageCipher().decrypt(msg.data));
			} catch (AppException exx) {
				Log2.warn("sendMessage encrypt " + msg.text, exx);
			}
		} else {
			msg.text = new String(msg.data);
		}
	}

	/**
	 * Makes up to five posts, one second apart after each failure. parseGroup handles its own
	 * AppException, so only a failed post is retried; a reply that cannot be parsed ends the loop
	 * at once with null or a partly filled group.
	 */
	private Group requestGroup(String url, ProfileStore request) {
		int i = 5;
		Group group = null;
		while(i-- > 0) {
			try {
				String response = httpClient.post(url, request);
				group = parseGroup(response);
				break;
			} catch (AppException ex) {
				Log2.error("create group", ex);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException exx) {
				}
				continue;
			}
		}
		return group;
	}

	/**
	 * Keeps the newest time per conversation. An older ts only sets stale: with 10:05 stored, ts
	 * 10:00 keeps 10:05 and sets stale to true, while ts 10:10 replaces the time and clears stale.
	 * A conversation's first entry starts not stale.
	 */
	private synchronized void updateTimestamp(String sender, Date ts) {
		TimestampEntry entry = (TimestampEntry)timestamps.get(sender);
		if (entry != null) {
			if (entry.time.getTime() > ts.getTime()) {
				entry.stale = true;
			} else {
				entry.time = ts;
				entry.stale = false;
			}
			timestamps.replace(sender, entry);
		} else {
			entry = new TimestampEntry(this);
			entry.time = ts;
			timestamps.put(sender, entry);
		}
	}

	/**
	 * The guid comes from the first group_uuid element, and every dei element except this device's
	 * own dei becomes a member. A failed parse returns null, while a later failure returns the
	 * partly filled group.
	 */
	private Group parseGroup(String xmlText) {
		Group group = null;
		try {
			Document xmlDoc = xmlParser.parse(xmlText);
			group = new Group();
			NodeList uuidNodes = xmlDoc.getElementsByTagName("group_uuid");
			group.guid = xmlParser.getText(uuidNodes.item(0));

			NodeList groupNameNodes = xmlDoc.getElementsByTagName("group_name");
			if (groupNameNodes.getLength() > 0) {
				group.displayName = xmlParser.getText(groupNameNodes.item(0));
			}

			NodeList deiNodes = xmlDoc.getElementsByTagName("dei");
			for (int i = 0; i < deiNodes.getLength(); i++) {
				Contact c = new Contact();
				c.dei = xmlParser.getText(deiNodes.item(i));
				if (!dei.equals(c.dei)) {
					group.members.add(c);
				}
			}
		} catch (AppException ex) {
			Log2.error("parseGroup " + xmlText, ex);
		}
		return group;
	}

	private void displayNotification(String title, String text, boolean sound, boolean vibrate) {
		notifier.showMessage(title, text, sound, vibrate);
	}

	public void clearNotifications() {
		notifier.clearMessages();
	}

	/**
	 * Cancels the shared summary id and each per-conversation id recorded in notifiedIds.
	 */
	public synchronized void cancelNotifications() {
		notifier.cancel(597296244);
		Iterator iter = notifiedIds.iterator();
		while(iter.hasNext()) {
			int id = ((Integer)iter.next()).intValue();
			notifier.cancel(id);
		}
	}

	/**
	 * Uses the same conversation-id hashCode that handleReceivedMessage records, so the matching
	 * notification is cancelled and forgotten.
	 */
	private synchronized void markRead(String id) {
		notifier.cancel(597296244);
		notifier.cancel(id.hashCode());
		notifiedIds.remove(id.hashCode());
	}

	// The message is encrypted with a random key; that key is wrapped per recipient with
	// the recipient's public key and signed together with the message.
	public static String encryptMessageV1(AppList recipients, String messageText, KeyValueMap securityManager, CryptoProvider crypto, KeyValueMap rsa) throws AppException, UnsupportedEncodingException {
		ProfileStore xml = new ProfileStore();
		xml.openTag("CTV1");

		// A fresh random value, encoded as text, is the password for initKey with keySeed; each
		// recipient's RSA key wraps that same text.
		String random = crypto.encode(crypto.generateRandomBytes());
		crypto.initKey(random.toCharArray(), keySeed);
		String encodedMessage = crypto.encode(crypto.encrypt(messageText.getBytes("UTF8")));
		xml.openTag("msg").text(encodedMessage).closeTag("msg");


		AppIterator iter = recipients.iterator();
		while(iter.hasNext()) {
			ContactEncryption format = (ContactEncryption)iter.next();
			// Each recipient gets an element named by toDeiTag holding key and signature. The
			// signature covers encodedMessage followed by encodedKey, the exact concatenation that
			// decryptMessageV1 verifies.
			xml.openTag(toDeiTag(format.dei));
			rsa.initWithPublicKey(format.pubRsaEncryption);
			String encodedKey = crypto.encode(rsa.encrypt(random.getBytes("UTF8")));
			// In this static method securityManager is the KeyValueMap parameter that does the
			// signing.
			String signedMessage = crypto.encode(securityManager.sign((encodedMessage + encodedKey).getBytes("UTF8")));
			xml.openTag("key").text(encodedKey).closeTag("key");
			xml.openTag("signature").text(signedMessage).closeTag("signature");
			xml.closeTag(toDeiTag(format.dei));
		}

		xml.closeTag("CTV1");
		return xml.toString();
	}

	/**
	 * Returns null when the content has no CTV1 element. Only the element for this dei is read,
	 * and its key and signature children are matched by name, so their order does not matter.
	 */
	static String decryptMessageV1(XmlTextReader xmlParser, String content, String dei, KeyValueMap securityManager, ContactEncryption format, CryptoProvider crypto, KeyValueMap rsa) throws AppException, UnsupportedEncodingException {
		String messageText = null;
		Document xmlDoc = xmlParser.parse(content);
		NodeList tags = xmlDoc.getElementsByTagName("CTV1");
		if (tags.getLength() > 0) {
			String encodedMessage = xmlParser.getText(xmlDoc.getElementsByTagName("msg").item(0));
			String encodedKey = null;
			String encodedSignedMessage = null;
			Node deiNode = xmlDoc.getElementsByTagName(toDeiTag(dei)).item(0);
			NodeList deiNodeChildren = deiNode.getChildNodes();
			for (int i = 0; i < deiNodeChildren.getLength(); i++) {
				String tagName = deiNodeChildren.item(i).getNodeName();
				String tagValue = xmlParser.getText(deiNodeChildren.item(i));
				if (tagName != null) {
					if (tagName.equals("key")) {
						encodedKey = tagValue;
					} else if (tagName.equals("signature")) {
						encodedSignedMessage = tagValue;
					}
				}
			}

			// verify the sender's signature over the message and the wrapped key
			try {
				rsa.initWithPublicKey(format.pubRsaSigning);
				if (!rsa.verify((encodedMessage + encodedKey).getBytes("UTF8"), crypto.decode(encodedSignedMessage))) {
					Log2.error("received invalid signature");
					throw new AppException("invalid signature");
				}
			} catch (Exception ex) {
				Log2.error("newRsaKey.initWithPublicKey", ex);
				throw ex;
			}
			// Runs only after verification: the wrapped key is unwrapped with this device's
			// private key and used with keySeed to rebuild the sender's symmetric key.
			String randomKey = new String(securityManager.decrypt(crypto.decode(encodedKey)));
			crypto.initKey(randomKey.toCharArray(), keySeed);
			messageText = new String(crypto.decrypt(crypto.decode(encodedMessage)));
		}
		return messageText;
	}

	/**
	 * '@' is not allowed in XML element names, so "a@b" becomes "DEIa_b"; both V1 methods depend
	 * on this same mapping.
	 */
	private static String toDeiTag(String dei) {
		return "DEI" + dei.replace('@', '_');
	}
}
