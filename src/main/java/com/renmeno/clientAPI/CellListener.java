package com.renmeno.clientAPI;

/**
 * Receives contact, Wi-Fi and cell updates; registered through CellMonitor.addListener.
 */
public interface CellListener {
    void onContact(Contact contact);
    void onWifi(WifiConnectionInfo info, android.support.v7.aq signals);
    void onCells(android.support.v7.au newCells, android.support.v7.aq affectedCells);
}
