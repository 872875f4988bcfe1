/*
 * Stand-in for the Sony enterprise API's storage control (com.sonymobile.enterprise): SD-card
 * encryption and wipe, kept as the device's state.
 */
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

public class SecureStorage {
    public static boolean sdcardEncrypted;
    public static int sdcardWipes;

    public SecureStorage(Context context) {
    }

    public void setSdcardEncryption(ComponentName admin, boolean on) {
        sdcardEncrypted = on;
    }

    public void wipeExternalSdCard(ComponentName admin) {
        sdcardWipes++;
    }
}
