package com.renmeno.clientAPI;

/**
 * Factory interface whose connect builds a Connection from four arguments.
 */
public interface DatabaseException {
    Connection connect(String text, int cacheEnabled, String rowKey, String bool);
}
