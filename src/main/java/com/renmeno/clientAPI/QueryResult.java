package com.renmeno.clientAPI;

/** Rows of a query: moveToFirst places it on the first row (false when there is none). */
public interface QueryResult {
    boolean moveToFirst();
    boolean moveToNext();
    RecordReader getRow();
    void close() throws android.support.v7.AppException;
}
