package com.renmeno.clientAPI;

/**
 * A push channel to the management server (ACTPushNotification is one): it registers the device
 * with the push server, keeps the connection, and hands each pushed message to its listener.
 */
public interface PushTransport {
    void setListener(ClientEventHandler listener);

    /** Registers the device (its id) with the push server; the listener hears the result. */
    void register(String deviceId);

    void unregister() throws android.support.v7.AppException;

    boolean isRegistered();

    boolean isConnected();

    /** 1 for the own socket channel. */
    int getTransportType();
}
