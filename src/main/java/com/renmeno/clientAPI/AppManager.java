package com.renmeno.clientAPI;

/**
 * Application records; getRunning is the only query that declares no bm.
 */
public interface AppManager {
    void launchApp(android.support.v7.AppInfo model) throws android.support.v7.AppException;
    android.support.v7.AppInfo[] listApps() throws android.support.v7.AppException;
    void killApp(android.support.v7.AppInfo record) throws android.support.v7.AppException;
    android.support.v7.AppInfo getAppInfo(String pathInput) throws android.support.v7.AppException;
    android.support.v7.AppInfo[] listRunningApps();
    android.support.v7.AppInfo getForegroundApp() throws android.support.v7.AppException;
    android.support.v7.AppInfo[] listAppsWithSignatures() throws android.support.v7.AppException;
    /** SoftwarePolicy's name for listApps: every installed app, with id, version and attributes. */
    default android.support.v7.AppInfo[] getInstalledApps() throws android.support.v7.AppException {
        return listApps();
    }
}
