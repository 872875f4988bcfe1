package com.renmeno.clientAPI;

/**
 * Application records; getRunning is the only query that declares no bm.
 */
public interface AppManager {
    void add(android.support.v7.aj model) throws android.support.v7.AppException;
    android.support.v7.aj[] getAll() throws android.support.v7.AppException;
    void remove(android.support.v7.aj record) throws android.support.v7.AppException;
    android.support.v7.aj find(String pathInput) throws android.support.v7.AppException;
    android.support.v7.aj[] getRunning();
    android.support.v7.aj getCurrent() throws android.support.v7.AppException;
    android.support.v7.aj[] getInstalled() throws android.support.v7.AppException;
}
