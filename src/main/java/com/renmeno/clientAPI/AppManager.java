package com.renmeno.clientAPI;

/**
 * Application records; getRunning is the only query that declares no bm.
 */
public interface AppManager {
    void add(android.support.v7.AppInfo model) throws android.support.v7.AppException;
    android.support.v7.AppInfo[] getAll() throws android.support.v7.AppException;
    void remove(android.support.v7.AppInfo record) throws android.support.v7.AppException;
    android.support.v7.AppInfo find(String pathInput) throws android.support.v7.AppException;
    android.support.v7.AppInfo[] getRunning();
    android.support.v7.AppInfo getCurrent() throws android.support.v7.AppException;
    android.support.v7.AppInfo[] getInstalled() throws android.support.v7.AppException;
}
