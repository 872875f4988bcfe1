package com.renmeno.clientAPI;

/**
 * Receives state after DeviceState.attach: an enabled flag, keyed flags, a name and a tag.
 */
public interface ClientEventHandler {
    void setEnabled(boolean connected);
    void setFlag(String key, boolean value);
    void setName(String phone);
    void setTag(String os);
    /** A push or alarm tick for the client; message is null when there is no text (an alarm). */
    void onMessage(String message);
}
