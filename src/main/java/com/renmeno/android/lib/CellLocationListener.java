package com.renmeno.android.lib;

import android.support.v7.Log2;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.renmeno.clientAPI.CellId;
import com.renmeno.clientAPI.CellInfo;
import com.renmeno.clientAPI.Contact;

import java.util.Date;

/**
 * Builds a Contact from each cell-location change and reports it when the cell can be identified.
 */
final class CellLocationListener extends PhoneStateListener {
    final NetworkMonitor monitor;

    private CellLocationListener(NetworkMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    /**
     * Package-visible entry to the private constructor; the byte is unused.
     */
    CellLocationListener(NetworkMonitor monitor, byte ignored) {
        this(monitor);
    }

    @Override
    public final void onCellLocationChanged(CellLocation location) {
        if (location != null) {
            try {
                com.renmeno.clientAPI.Contact cell = new Contact();

                if (location instanceof GsmCellLocation) {
                    GsmCellLocation gsm = (GsmCellLocation) location;
                    cell.cid = gsm.getCid();

                    // Values above 16 bits are marked unknown (-1). For example, cid 27439044
                    // becomes -1.
                    if (cell.cid > 65535) {
                        cell.cid = -1;
                    }

                    cell.lac = gsm.getLac();

                    if (cell.lac > 65535) {
                        cell.lac = -1;
                    }

                    cell.psc = gsm.getPsc();
                } else if (location instanceof CdmaCellLocation) {
                    CdmaCellLocation cdma = (CdmaCellLocation) location;
                    // For CDMA, the base station id is used as cellId and the network id as lac;
                    // there is no psc.
                    cell.cid = cdma.getBaseStationId();
                    cell.lac = cdma.getNetworkId();
                    cell.psc = -1;
                }

                cell.id = CellId.encodeId(cell.lac, cell.cid, cell.psc);
                cell.signal = this.monitor.phoneInfo.getSignalLevel();
                cell.status = this.monitor.phoneInfo.getBatteryLevel();
                cell.radioType = 1;
                cell.label = this.monitor.phoneInfo.getImei();
                cell.firstSeen = new Date();
                cell.lastSeen = new Date();
                CellInfo[] neighbors = this.monitor.phoneInfo.getNeighboringCells();

                if (neighbors != null) {
                    // Same neighbour filter as collectCells, compared against this cell's psc.
                    for (CellInfo neighbor: neighbors)
                        if (neighbor.cellId != -1 && neighbor.lac != -1 || neighbor.psc != -1)
                            if (neighbor.psc == -1 || neighbor.psc != cell.psc) {
                                CellId tmp = new CellId(neighbor.lac, neighbor.cellId, neighbor.psc);
                                cell.neighbors.put(tmp.id, tmp);
                            }
                }

                // Reports only a cell that has both cellId and lac, or a known psc.
                if (cell.cid != -1 && cell.lac != -1 || cell.psc != -1) {
                    this.monitor.listener.onCellLocation(cell);
                }
            } catch (Exception e) {
                Log2.error("AMonitor.onCellLocationChanged", e);
            }
        }
    }
}
