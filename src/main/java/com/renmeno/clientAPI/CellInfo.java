package com.renmeno.clientAPI;

/**
 * A neighbouring cell: cell id, area code and scrambling code (-1 when unknown), network type
 * name, and a signal value with its kind ("RSSI" or "RSCP").
 */
public final class CellInfo {
    public int cellId = -1;
    public int lac = -1;
    public int psc = -1;
    public String type;
    public String name;
    public int value;
}
