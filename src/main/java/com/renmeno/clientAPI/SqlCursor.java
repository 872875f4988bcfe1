package com.renmeno.clientAPI;

/**
 * Row cursor advanced with moveToNext; values are read through getReader.
 */
public interface SqlCursor {
    boolean isClosed();
    void reset();
    boolean moveToNext();
    RecordReader getReader();
    int getCount();
}
