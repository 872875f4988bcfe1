package com.renmeno.clientAPI;

/**
 * The client's settings by key and its files: where files go, and a file of the app's files
 * directory opened as a Channel (implemented by com.renmeno.android.lib.common.PreferenceStore).
 */
public interface ContactFilter {
    String getExternalPath(String data);
    void putValue(String path, String value) throws android.support.v7.AppException;
    String getFilesPath();
    String getStorageDir();
    String getValue(String value) throws android.support.v7.AppException;
    Channel createDocument(String fileName, String sdir) throws android.support.v7.AppException;
    /** SoftwarePolicy's name for getValue. */
    default String getValueForKey(String key) throws android.support.v7.AppException {
        return getValue(key);
    }

    /** SoftwarePolicy's name for putValue; a null value removes the key. */
    default void storeValue(String key, String value) throws android.support.v7.AppException {
        putValue(key, value);
    }

    /** MessagingContainer's name for putValue. */
    default void setValue(String key, String value) throws android.support.v7.AppException {
        putValue(key, value);
    }

    /** SoftwarePolicy's name for createDocument: a file of the app's files directory, mode "r", "w" or "a". */
    default Channel openFile(String fileName, String mode) throws android.support.v7.AppException {
        return createDocument(fileName, mode);
    }

    /** SoftwarePolicy's name for getExternalPath: where files that other apps must read go. */
    default String getFilePath(String fileName) {
        return getExternalPath(fileName);
    }
}
