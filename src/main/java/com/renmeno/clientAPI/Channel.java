package com.renmeno.clientAPI;

/**
 * An opened stored file; getName gives the SHA-1 of its content, which callers keep to check it later.
 */
public interface Channel {
    String getName() throws android.support.v7.AppException;
    void write(byte[] data, int length) throws android.support.v7.AppException;
    void flush() throws android.support.v7.AppException;
    void close() throws android.support.v7.AppException;
}
