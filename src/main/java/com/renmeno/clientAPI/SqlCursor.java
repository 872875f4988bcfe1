package com.renmeno.clientAPI;

/**
 * Row cursor advanced with moveToNext; values are read through getReader.
 */
public interface SqlCursor {
    boolean hasRows();
    void close() throws android.support.v7.AppException;
    boolean moveToNext();
    RecordReader getRow();
    int getCount();
}
