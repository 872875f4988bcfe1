package com.renmeno.android.lib;

import android.support.v7.AppException;

/**
 * A vendor service that starts disk encryption itself (the Samsung companion service). Absent on
 * the generic device, where the device policy manager asks for encryption.
 */
public interface DiskEncryptionAdmin {
    void startDiskEncryption() throws AppException;
}
