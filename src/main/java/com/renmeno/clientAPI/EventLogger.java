package com.renmeno.clientAPI;

/**
 * A sink for the push channel's connection history, one CSV line per event.
 */
public interface EventLogger {
    void write(String line) throws android.support.v7.AppException;
}
