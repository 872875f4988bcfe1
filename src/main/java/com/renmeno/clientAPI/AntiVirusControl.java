package com.renmeno.clientAPI;

/**
 * Anti-virus engine control; only setProtection (the full app scan) declares bm, and the app
 * notification has two- and three-argument forms.
 */
public interface AntiVirusControl {
    void showScanNotification(String appName, String appId);
    void showAppNotification(String appName, String appId, boolean uninstall);
    void setRealTimeScan(boolean state);
    void setProtection(boolean includeSystemApps) throws android.support.v7.AppException;
    void onAntiVirusEvent();
    void setListener(AntiVirusListener callEventListener);
    String getDatabaseVersion();
    void setScheduledScan(boolean wifiOnly);
    void showAlertNotification(String title);
}
