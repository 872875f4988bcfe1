package com.renmeno.android.lib;

import android.support.v7.AppException;

/**
 * A vendor extension of the device admin that can wipe the SD card (Motorola's extended device
 * manager). Absent on the generic device.
 */
public interface SdCardAdmin {
    boolean isAvailable();

    void wipeSdCard() throws AppException;
}
