package com.renmeno.clientAPI;

/**
 * Column-value pairs with long, int, byte array and String overloads.
 */
public interface SqlValues {
    void put(String newData, long uid);
    void put(String newData, int uid);
    void put(String newData, byte[] updated);
    void put(String newData, String uid);
}
