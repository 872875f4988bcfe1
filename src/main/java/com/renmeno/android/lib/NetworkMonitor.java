package com.renmeno.android.lib;

import android.content.Context;
import android.content.IntentFilter;
import android.net.CommunitakeTcbEntry;
import android.net.wifi.WifiManager;
import android.support.v7.AppInfo;
import android.support.v7.AppMap;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.telephony.TelephonyManager;

import com.renmeno.android.lib.common.AndroidDeviceInfo;
import com.renmeno.android.lib.secureROM.RenmenoHelper;
import com.renmeno.clientAPI.CellId;
import com.renmeno.clientAPI.CellInfo;
import com.renmeno.clientAPI.CellMonitor;

import java.util.List;

/**
 * Reports the Wi-Fi connection, scan results and cell location to the listener. It adds nearby
 * cell data to the Wi-Fi reports.
 */
public final class NetworkMonitor implements CellMonitor {
    WifiManager wifiManager;
    TelephonyManager telephonyManager;
    com.renmeno.clientAPI.CellListener listener;
    CellLocationListener cellListener;
    AndroidDeviceInfo phoneInfo;
    /**
     * Each receiver handles only the action it was built with.
     */
    private WifiReceiver scanReceiver = new WifiReceiver(this, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    private WifiReceiver stateReceiver = new WifiReceiver(this, WifiManager.NETWORK_STATE_CHANGED_ACTION);
    private Context context;
    private RenmenoHelper romInfo;

    public NetworkMonitor(Context context, RenmenoHelper romInfo) {
        this.context = context;
        this.romInfo = romInfo;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.phoneInfo = new AndroidDeviceInfo(this.context, false);
    }

    @Override
    public final void setListener(com.renmeno.clientAPI.CellListener listener) {
        this.listener = listener;
    }

    @Override
    public final void startWifiMonitoring() {
        // Both receivers: the network state (connections) and the scan results.
        this.context.registerReceiver(this.stateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        this.context.registerReceiver(this.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public final void startCellMonitoring() {
        // Each call starts a new thread that runs a looper for the cell listener.
        new CellListenerThread(this).start();
    }

    /**
     * Returns null when there is no romInfo, when its API version is 1, or when the list is null
     * or empty. It never returns an empty array.
     */
    @Override
    public final AppInfo[] getProcessSignatures() {
        AppInfo[] appInfo= null;

        if (this.romInfo != null && this.romInfo.getApiVersion() != 1) {
            List<CommunitakeTcbEntry> tcb= this.romInfo.getManager().getProcessSignatures();

            if (tcb != null && tcb.size() > 0) {
                appInfo= new AppInfo[tcb.size()];

                int i= 0;

                // Array slots follow the list's iteration order.
                for (CommunitakeTcbEntry entry: tcb) {
                    appInfo[i]= new AppInfo();
                    appInfo[i].id= entry.name;
                    appInfo[i].signature= entry.fingerPrint;
                    ++i;
                }
            }
        }

        return appInfo;
    }

    /**
     * Collects the current cell and its usable neighbours. On a bm, returns whatever was collected
     * before the error.
     */
    final AppMap collectCells() {
        AppMap cells= new AppMap(2);

        try {
            CellId hidingCell = new CellId(
                    this.phoneInfo.getCellCount(),
                    this.phoneInfo.getNetworkType(),
                    this.phoneInfo.getPrimaryScramblingCode()
            );

            cells.put(hidingCell.id, hidingCell);
            CellInfo[] neighbors = this.phoneInfo.getNeighboringCells();

            if (neighbors != null) {
                // && binds tighter than ||, so a neighbour is kept if it has both cellId and lac,
                // or a known psc.
                for (CellInfo neighbor: neighbors)
                    if (neighbor.cellId != -1 && neighbor.lac != -1 || neighbor.psc != -1)
                        if (neighbor.psc == -1 || neighbor.psc != hidingCell.psc) {
                            CellId cell = new CellId(neighbor.lac, neighbor.cellId, neighbor.psc);
                            cells.put(cell.id, cell);
                        }
            }
        } catch (AppException e) {
            Log2.error("AMonitor.getCells", e);
        }

        return cells;
    }
}
