package com.renmeno.clientAPI;

/**
 * Compiled statement with positional long and string bindings; close releases it.
 */
public interface SqlStatement {
    void execute();
    void bindLong(int index, long uid);
    void clearBindings();
    void reset();
    void bindString(int index, String str);
    void close();
}
