package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers the app's runtime receivers. From Android 13 a receiver must say whether other apps
 * may reach it (required for the app's own actions from Android 14); these are the app's own, so
 * they are registered not exported. System broadcasts still reach them.
 */
public final class Receivers {
    private Receivers() {
    }

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33)
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        return context.registerReceiver(receiver, filter);
    }
}
