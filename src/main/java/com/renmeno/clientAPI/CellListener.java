package com.renmeno.clientAPI;

/**
 * Receives contact, Wi-Fi and cell updates; registered through CellMonitor.addListener.
 */
public interface CellListener {
    void onContact(Contact contact);
    void onWifi(WifiConnectionInfo info, android.support.v7.AppMap signals);
    void onCells(android.support.v7.AppList newCells, android.support.v7.AppMap affectedCells);
}
