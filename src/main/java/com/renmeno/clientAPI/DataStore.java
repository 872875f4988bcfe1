package com.renmeno.clientAPI;

/**
 * File system access (FileSystemAccess). putWithPriority(source, destination, action) acts on
 * files: 1 deletes source, 2 copies it to destination (a directory when it ends in "/"), 3 moves it.
 */
public interface DataStore {
    /** The entries of a directory; null when it is empty. */
    android.support.v7.DirectoryEntry[] query(String directory) throws android.support.v7.AppException;

    void putWithPriority(String sourceName, String destinationName, int action) throws android.support.v7.AppException;

    void setVersion(int version) throws android.support.v7.AppException;

    /** Creates the directory and its parents when missing. */
    void purge(String directory) throws android.support.v7.AppException;

    void deleteKey(String key) throws android.support.v7.AppException;

    void put(String key, String value) throws android.support.v7.AppException;

    int count();
}
