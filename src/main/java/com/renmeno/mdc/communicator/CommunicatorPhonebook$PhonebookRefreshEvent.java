package com.renmeno.mdc.communicator;

/**
 * Empty marker. CommunicatorTabs.onEventBackgroundThread answers it with a PhonebookListEvent.
 */
public final class CommunicatorPhonebook$PhonebookRefreshEvent{}
