package com.renmeno.android.lib;

/**
 * Messaging events: one new-message event and three status events.
 */
public enum MessagingEvent {
  MessagingEventNewMessage,
  MessagingEventInvalidID,
  MessagingEventPhonebookChanged,
  MessagingEventBlocked
}
