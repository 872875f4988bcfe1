package com.renmeno.clientAPI;

/**
 * Compiled statement with positional long and string bindings; close releases it.
 */
public interface SqlStatement {
    void execute() throws android.support.v7.AppException;
    void bind(int index, long value);
    void clearBindings();
    void reset();
    void bind(int index, String value);
    /** Binds null to the parameter after the last one bound. */
    void bindNull();
    void close();
}
