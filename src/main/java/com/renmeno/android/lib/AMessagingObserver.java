package com.renmeno.android.lib;

import android.content.Context;

import de.greenrobot.event.EventBus;

/**
 * Tells the screens what happened in messaging: each call posts a MessagingEvent on the event bus
 * (a new message in a conversation, an invalid or blocked id, a changed phonebook).
 */
public class AMessagingObserver {
	public AMessagingObserver(Context context) {
	}

	/** A new message: text is the conversation id, secondaryText the message. */
	public void onNewMessage(String conversationId, String message, boolean blocked) {
		EventBus.getDefault().post(new MessagingEvent(com.renmeno.android.lib.MessagingEvent.MessagingEventNewMessage, conversationId, message, blocked, false));
	}

	public void onPhonebookChanged() {
		EventBus.getDefault().post(new MessagingEvent(com.renmeno.android.lib.MessagingEvent.MessagingEventPhonebookChanged, null, null, false, true));
	}

	public static final class MessagingEvent {
		public final com.renmeno.android.lib.MessagingEvent type;
		/** The conversation id. */
		public final String text;
		/** The message, for new messages. */
		public final String secondaryText;
		public final boolean blockedFlag;
		public final boolean phonebookFlag;

		public MessagingEvent(com.renmeno.android.lib.MessagingEvent type, String text, String secondaryText, boolean blockedFlag, boolean phonebookFlag) {
			this.type = type;
			this.text = text;
			this.secondaryText = secondaryText;
			this.blockedFlag = blockedFlag;
			this.phonebookFlag = phonebookFlag;
		}
	}
}
