package com.renmeno.clientAPI;

/**
 * Receives state after DeviceState.attach: an enabled flag, keyed flags, a name and a tag.
 * These are the push channel's events (the same shape by position): unregistered, registered
 * with an id, a message (null for a bare tick), and a registration error. own is
 * true for the own socket channel, false for the platform's push service.
 */
public interface ClientEventHandler {
    void onUnregistered(boolean own);
    void onRegistered(String id, boolean own);
    void onMessage(String message);
    void onRegistrationError(String error);
}
