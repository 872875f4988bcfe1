package com.renmeno.clientAPI;

/**
 * Supplies one row for an int argument; it is passed to SqlDatabase.register.
 */
public interface RowProvider {
    android.support.v7.AppList getRow(int dirName);
}
