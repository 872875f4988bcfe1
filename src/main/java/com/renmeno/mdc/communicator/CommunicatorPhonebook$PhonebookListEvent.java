package com.renmeno.mdc.communicator;

import java.util.Vector;

/**
 * Carries the contact list built in CommunicatorTabs; its elements are cast to dp.
 */
public final class CommunicatorPhonebook$PhonebookListEvent
{
    public Vector contacts;
}
