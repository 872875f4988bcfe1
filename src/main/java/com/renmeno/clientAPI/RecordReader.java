package com.renmeno.clientAPI;

/**
 * Reads typed column values by index; getColumnIndex maps a name to that index.
 */
public interface RecordReader {
    byte[] getBlob(int info);
    long getLong(int dirLength);
    int getColumnIndex(String dirPath);
    int getInt(int longVal);
    String getString(int str);
    boolean isNull(int val);
    /** The column as text, also when it is stored as a blob. */
    String getText(int column);
}
