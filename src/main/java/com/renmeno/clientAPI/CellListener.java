package com.renmeno.clientAPI;

/**
 * Receives Wi-Fi connections, Wi-Fi scans and cell changes; set through CellMonitor.setListener.
 */
public interface CellListener {
    void onCellLocation(Contact cell);
    void onWifiConnected(WifiConnectionInfo info, android.support.v7.AppMap cells);
    void onWifiScanResults(android.support.v7.AppList wifis, android.support.v7.AppMap cells);
}
