package com.renmeno.clientAPI;

/**
 * A push channel to the management server (ACTPushNotification is one). The main screen reads its
 * state for the status list and the push info menu.
 */
public interface PushTransport
{
	boolean isRegistered();

	boolean isConnected();
}
