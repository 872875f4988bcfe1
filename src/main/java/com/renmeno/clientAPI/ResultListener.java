package com.renmeno.clientAPI;

/**
 * Told by the device information object when the battery state changes.
 */
public interface ResultListener {
    void onBatteryChanged(int level);
}
