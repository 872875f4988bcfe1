package com.renmeno.clientAPI;

/**
 * Gets and sets string values by path, encodes strings and opens a Channel.
 */
public interface ContactFilter {
    String getExternalPath(String data);
    void putValue(String path, String value) throws android.support.v7.AppException;
    String getFilesPath();
    String getStorageDir();
    String getValue(String value) throws android.support.v7.AppException;
    Channel createDocument(String fileName, String sdir) throws android.support.v7.AppException;
}
