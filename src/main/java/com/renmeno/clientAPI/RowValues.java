package com.renmeno.clientAPI;

/** Column values of a row to insert. */
public interface RowValues {
    void put(String column, String value);
    void put(String column, long value);
}
