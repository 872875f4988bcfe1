package com.renmeno.clientAPI;

/**
 * String lookups; resolve, find and indexOf declare bm, while setStatus does not.
 */
public interface Lookup {
    void setStatus(boolean enabled, String crlPath);
    String resolve(String data) throws android.support.v7.AppException;
    String find(String fileId) throws android.support.v7.AppException;
    int indexOf(String data) throws android.support.v7.AppException;
}
