package com.renmeno.clientAPI;

/**
 * Device status queries; init declares bm, and attach registers a ClientEventHandler.
 */
public interface DeviceState {
    boolean isOnline();
    boolean isActive();
    int getCount();
    void attach(ClientEventHandler listener);
    void setId(String id);
    void init() throws android.support.v7.AppException;
}
