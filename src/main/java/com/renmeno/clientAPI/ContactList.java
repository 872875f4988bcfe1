package com.renmeno.clientAPI;

/**
 * Record store with five add overloads; clear, remove and every add declare bm, while delete does
 * not. setListener takes a ProgressListener.
 */
public interface ContactList {
    void clear() throws android.support.v7.AppException;
    void remove(android.support.v7.AppInfo record) throws android.support.v7.AppException;
    boolean contains(android.support.v7.AppInfo record);
    void delete(android.support.v7.AppInfo record);
    int size();
    void add(android.support.v7.AppInfo iterator, android.support.v7.AppList data, String message, String rowKey) throws android.support.v7.AppException;
    void setListener(ProgressListener listener);
    void add(android.support.v7.AppInfo schema, android.support.v7.AppList data, String message) throws android.support.v7.AppException;
    void add(RecordIterator iterator) throws android.support.v7.AppException;
    void add(android.support.v7.AppInfo record, RecordIterator iterator) throws android.support.v7.AppException;
    void add(android.support.v7.AppInfo status, String selector) throws android.support.v7.AppException;
    boolean isActive();
}
