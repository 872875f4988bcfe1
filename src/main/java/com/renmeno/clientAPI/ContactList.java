package com.renmeno.clientAPI;

/**
 * Installs, uninstalls and runs apps and sets the per-app policies (implemented by
 * com.renmeno.android.lib.AppManager); package events go to the ScanRequest given to setScanRequest.
 */
public interface ContactList {
    void uninstallSelf() throws android.support.v7.AppException;
    void removeAppPolicy(android.support.v7.AppInfo record) throws android.support.v7.AppException;
    boolean runApp(android.support.v7.AppInfo record);
    void clearNotification(android.support.v7.AppInfo record);
    int getCapabilities();
    void downloadAndInstall(android.support.v7.AppInfo iterator, android.support.v7.AppList data, String message, String rowKey) throws android.support.v7.AppException;
    void setScanRequest(ScanRequest listener);
    void installFromMarket(android.support.v7.AppInfo schema, android.support.v7.AppList data, String message) throws android.support.v7.AppException;
    void setDefaultPolicy(RecordIterator iterator) throws android.support.v7.AppException;
    void setAppPolicy(android.support.v7.AppInfo record, RecordIterator iterator) throws android.support.v7.AppException;
    void uninstall(android.support.v7.AppInfo status, String selector) throws android.support.v7.AppException;
    boolean isSilentInstallSupported();
    /** Withdraws an install or uninstall still waiting for the user (its notification). */
    void cancelRequest(android.support.v7.AppInfo app);
    /** Clears the app's user data; false when it could not be done. */
    boolean clearUserData(android.support.v7.AppInfo app) throws android.support.v7.AppException;

    /** SoftwarePolicy's name for setScanRequest: package events go to listener; null stops them. */
    default void setEventListener(AppEventListener listener) {
        setScanRequest(listener);
    }

    /** SoftwarePolicy's name for downloadAndInstall: urls to try, prompt, path of the temporary apk. */
    default void install(android.support.v7.AppInfo app, android.support.v7.AppList urls, String message, String tempApk) throws android.support.v7.AppException {
        downloadAndInstall(app, urls, message, tempApk);
    }

    /** SoftwarePolicy's name for uninstall. */
    default void unInstall(android.support.v7.AppInfo app, String message) throws android.support.v7.AppException {
        uninstall(app, message);
    }
}
