package com.renmeno.clientAPI;

/**
 * Saves ConfigRecord items and loads one, given another ConfigRecord as the argument.
 */
public interface Repository {
    void save(ConfigRecord item) throws android.support.v7.AppException;
    ConfigRecord load(ConfigRecord filter) throws android.support.v7.AppException;
}
