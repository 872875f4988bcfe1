package com.renmeno.clientAPI;

/**
 * Network and cell watcher (com.renmeno.android.lib.NetworkMonitor); its CellListener is set with setListener.
 */
public interface CellMonitor {
    void setListener(CellListener listener);
    void startWifiMonitoring();
    void startCellMonitoring();
    android.support.v7.AppInfo[] getProcessSignatures();
}
