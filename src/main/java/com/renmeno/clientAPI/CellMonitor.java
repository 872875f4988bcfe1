package com.renmeno.clientAPI;

/**
 * Cell watcher started and stopped explicitly; CellListener instances are added with addListener.
 */
public interface CellMonitor {
    void addListener(CellListener listener);
    android.support.v7.AppInfo[] getCells();
    void stop();
    void start();
}
