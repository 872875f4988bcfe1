package com.renmeno.android.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v7.AppList;

import com.renmeno.clientAPI.WifiConnectionInfo;

import java.util.Iterator;
import java.util.List;

/**
 * One class serves both Wi-Fi actions; each instance acts only on the action given to its
 * constructor.
 */
final class WifiReceiver extends BroadcastReceiver {
    private String action;
    final NetworkMonitor monitor;

    public WifiReceiver(NetworkMonitor monitor, String action) {
        super();
        this.monitor = monitor;
        this.action = action;
    }

    @SuppressLint("InlinedApi")
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action= intent.getAction();

        if (action.equals(this.action)) {
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInfo= intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // Reports only connected states; disconnects and intermediate states are dropped.
                if (netInfo != null && netInfo.isConnected()) {
                    WifiInfo wifiInfo;

                    // From API 14 the WifiInfo comes from the intent extra; older versions query
                    // WifiManager.
                    if (Build.VERSION.SDK_INT >= 14) {
                        wifiInfo= intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        wifiInfo= this.monitor.wifiManager.getConnectionInfo();
                    }


                    // Nothing is reported unless both BSSID and SSID are present.
                    if (wifiInfo.getBSSID() != null && wifiInfo.getSSID() != null) {
                        this.monitor.listener.onWifiConnected(
                            new WifiConnectionInfo(
                                wifiInfo.getBSSID(),
                                wifiInfo.getSSID(),
                                wifiInfo.getHiddenSSID()
                            ),
                            this.monitor.collectCells()
                        );
                    }
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> result= this.monitor.wifiManager.getScanResults();
                AppList wifis= new AppList();
                Iterator iter = result.iterator();

                while(iter.hasNext()) {
                    ScanResult wifi = (ScanResult)iter.next();
                    // Scan results are always reported with hidden set to false.
                    wifis.add(new WifiConnectionInfo(wifi.BSSID, wifi.SSID, false));
                }

                // An empty scan produces no callback; a non-empty one also carries the current
                // cells.
                if (wifis.size() > 0) {
                    this.monitor.listener.onWifiScanResults(wifis, this.monitor.collectCells());
                }
            }
        }
    }
}
