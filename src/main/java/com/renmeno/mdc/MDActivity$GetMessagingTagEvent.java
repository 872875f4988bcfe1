package com.renmeno.mdc;

/**
 * Asks for the messaging badge count off the main thread.
 */
public final class MDActivity$GetMessagingTagEvent {
}
