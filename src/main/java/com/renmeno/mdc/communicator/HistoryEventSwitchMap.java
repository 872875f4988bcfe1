/*
 * Lookup table from MessagingEvent ordinals to case numbers 1 to 4, in a different order from the
 * table in CommunicationEventSwitchMap, so the two cannot be swapped. Unassigned slots stay 0. A
 * constant missing at run time is skipped through the caught NoSuchFieldError.
 */
package com.renmeno.mdc.communicator;

import com.renmeno.android.lib.MessagingEvent;

// Maps messaging event ordinals to switch case indices
final class HistoryEventSwitchMap {
    static final int[] $SwitchMap$com$renmeno$android$lib$MessagingEvent = new int[MessagingEvent.values().length];

    static {
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventBlocked.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventInvalidID.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventNewMessage.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$renmeno$android$lib$MessagingEvent[MessagingEvent.MessagingEventPhonebookChanged.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
