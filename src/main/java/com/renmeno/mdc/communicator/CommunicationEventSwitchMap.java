/*
 * Lookup tables that turn the ordinals of MessagingEvent and ConversationEventType into case
 * numbers starting at 1. Each array is sized by values().length, so any slot not assigned stays 0,
 * which matches no case. Each assignment sits in its own try that swallows NoSuchFieldError, so a
 * constant missing from the enum at run time only leaves its slot 0 and does not fail class
 * initialisation.
 */
package com.renmeno.mdc.communicator;

import com.renmeno.android.lib.MessagingEvent;

// Maps messaging and conversation event ordinals to switch case indices
final class CommunicationEventSwitchMap {
    static final int[] $SwitchMap$com$renmeno$android$lib$MessagingEvent = new int[MessagingEvent.values().length];
    static final int[] $SwitchMap$com$renmeno$mdc$communicator$ConversationEventType;

    static {
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventNewMessage.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventInvalidID.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventPhonebookChanged.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventBlocked.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // Allocated inside the static block after the MessagingEvent entries, whereas the first
        // array is sized at its declaration.
        $SwitchMap$com$renmeno$mdc$communicator$ConversationEventType = new int[ConversationEventType.values().length];
        try {
            $SwitchMap$com$renmeno$mdc$communicator$ConversationEventType[ConversationEventType.ConversationEventGetConversation.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$renmeno$mdc$communicator$ConversationEventType[ConversationEventType.ConversationEventRefreshUI.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
