/*
 * Forwards the charge level of each received battery broadcast to the owner's listener, and drops
 * it while no listener is set.
 */
package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Passes battery changes on to the device information's listener.
 */
final class BatteryReceiver extends BroadcastReceiver {
    final AndroidDeviceInfo owner;

    BatteryReceiver(AndroidDeviceInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the level extra reports a level of 0.
        if (owner.listener != null)
            owner.listener.onBatteryChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
    }
}
