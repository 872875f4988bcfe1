package com.renmeno.clientAPI;

/**
 * A stored file read or written through a cipher: authenticate opens it with the key,
 * close ends it.
 */
public interface SecureChannel {
    void setCredentials(String path, String mode) throws android.support.v7.AppException;
    void authenticate(String path, String mode, CryptoProvider crypto) throws android.support.v7.AppException;
    void close() throws android.support.v7.AppException;
    void flush() throws android.support.v7.AppException;
    long position() throws android.support.v7.AppException;
    void write(byte[] b, int n) throws android.support.v7.AppException;
    int read(byte[] b, int n) throws android.support.v7.AppException;
    String getName() throws android.support.v7.AppException;
}
