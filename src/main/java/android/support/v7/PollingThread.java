package android.support.v7;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The messaging engine's network loop: sends the outbox oldest first, then polls the server for
 * new messages, then sleeps until triggerPoll wakes it or the poll interval passes. After a
 * failure it waits 1, 2, 4... seconds (at most a minute) and tries again. It ends when polling is
 * stopped or another thread has taken its place.
 */
final class PollingThread extends Thread {
	static long pollInterval = 60000L;
	private static final Pattern MESSAGE = Pattern.compile("(?s)<smsgs_msg>.*?</smsgs_msg>");
	private final MessagingContainer container;

	PollingThread(MessagingContainer container) {
		super("messaging poll");
		this.container = container;
	}

	@Override
	public void run() {
		while (container.pollRunning && container.pollingThread == this) {
			// secured messaging is neither sent nor polled while the container is locked
			boolean ok = (container.secured && container.securityManager.isLocked()) || (sendOutbox() && poll());
			long wait = pollInterval;
			if (ok) {
				container.retryCount = 0;
			} else {
				wait = Math.min(pollInterval, 1000L << Math.min(container.retryCount++, 6));
			}
			synchronized (this) {
				try {
					if (!ok || container.outbox.size() == 0)
						wait(wait);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Sends the outbox's messages; false when the server could not be reached. */
	private boolean sendOutbox() {
		dw message;
		while ((message = (dw) container.outbox.front()) != null) {
			try {
				if (container.secured && message instanceof Message2) {
					// read back from the store after a restart: its text is what the engine encrypted
					try {
						message.text = new String(container.securityManager.getStorageCipher().decrypt(((Message2) message).data));
					} catch (AppException e) {
						// stored before messaging was secured: the text is as stored
					}
				}
				String to = message.conversationId;
				boolean group = container.messageStore.groupExists(to);
				String text = container.secured ? encrypt(message, group) : message.text;
				container.httpClient.post(container.messageUrl,
						MessagingContainer.createSendRequest(group ? null : to, group ? to : null, text));
				container.messageStore.updateMessageStatus(message);
				// the open conversation reloads the message, now sent, as for a new message
				container.notifier.showMessage(message.conversationId, message.text, false, false);
				container.outbox.pop();
			} catch (Exception e) {
				Log2.warn("send message", e);
				return false;
			}
		}
		return true;
	}

	/** CTV1 text for the recipients, each with the keys the database or the server has for them. */
	private String encrypt(dw message, boolean group) throws Exception {
		AppList recipients = new AppList();
		if (group) {
			for (AppIterator i = container.getGroup(message.conversationId).members.iterator(); i.hasNext(); )
				recipients.add(keys(((do_) i.next()).dei));
		} else {
			recipients.add(keys(message.conversationId));
		}
		return MessagingContainer.encryptMessageV1(recipients, message.text, container.securityManager.getPrivateKey(),
				container.account.getCrypto(), container.account.createRsaKey());
	}

	private dq keys(String dei) throws AppException {
		dq keys = container.messageStore.getContactEncryption(dei);
		if (keys == null) {
			RemoteContact remote = container.contactFetcher.fetchContact(dei);
			if (remote == null || remote.encryption == null)
				throw new AppException("no keys for " + dei);
			keys = remote.encryption;
			container.messageStore.storeContactEncryption(dei, keys);
		}
		keys.dei = dei;
		return keys;
	}

	/** Fetches the messages waiting on the server and hands each to the container. */
	private boolean poll() {
		try {
			String response = container.httpClient.post(container.messageUrl, new ProfileStore());
			Matcher m = MESSAGE.matcher(response == null ? "" : response);
			while (m.find())
				container.handleReceivedMessage(m.group());
			return true;
		} catch (AppException e) {
			Log2.warn("poll messages", e);
			return false;
		}
	}
}
