package android.support.v7;

import android.content.Context;

import com.renmeno.clientAPI.SqlCursor;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;

import java.util.Vector;

/**
 * The secure session the screens reach as getSecureContainer(). Its messaging members give the
 * communicator screens their data (conversations, history, phonebook, favorites, unread counts,
 * the security state of a conversation) from the messaging engine and its database, and carry the
 * screens' actions (send, delete, refresh) to them.
 */
public final class dx
{
	public dx(Context context)
	{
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
		return (dt) messaging().getConversation(id);
	}

	/** The group with this guid, asked from the server when it is not stored yet. */
	public final du g(String guid) throws AppException
	{
		du group = (du) messaging().getGroup(guid);
		if (group == null)
			throw new AppException("no group " + guid);
		return group;
	}

	/** A conversation's messages (dw) and calls (dr), oldest first; reading it marks it read. */
	public final Vector a(String id, boolean calls, boolean messages) throws AppException
	{
		return messaging().getMessages(id, calls, messages);
	}

	/** The conversation's rows from offset on, for reading one by one with a(cursor). */
	public final SqlCursor a(String id, boolean calls, boolean messages, int offset) throws AppException
	{
		return messaging().getMessageCursor(id, calls, messages, offset);
	}

	/** The message (dw) or call (dr) at the cursor's row. */
	public final Object a(SqlCursor cursor) throws AppException
	{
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
		return store().getContactSummaries();
	}

	/** The favorites: the up to 10 contacts (dp) or groups (du) with the most messages and calls. */
	public final Vector n() throws AppException
	{
		return store().getRecentConversations();
	}

	/** Unread messages of all conversations. */
	public final int l() throws AppException
	{
		return store().getNumUnread();
	}

	/** Missed calls since the history was last looked at. */
	public final int o() throws AppException
	{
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
		messaging().sendMessage(id, text);
	}

	/** Deletes one conversation with its calls. */
	public final void deleteCommunication(String id) throws AppException
	{
		store().deleteCallLog(id);
	}

	/** Deletes all conversations and calls. */
	public final void deleteConversation() throws AppException
	{
		store().deleteConversations();
	}

	public final void refresh()
	{
		messaging().refresh();
	}
}
