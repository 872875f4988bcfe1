package com.renmeno.clientAPI;

/**
 * Opened by DatabaseException.connect; send takes any Object and declares bm.
 */
public interface Connection {
    void close();
    void send(Object transferId) throws android.support.v7.AppException;
}
