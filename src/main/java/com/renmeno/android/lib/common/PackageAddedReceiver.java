/*
 * Waits for the outcome of one package install. The constructor registers the receiver for
 * package-added broadcasts and a download-failed action. onReceive turns a matching event into a
 * ScanState value, 1 when the expected package is added and 0 when the download fails. It then
 * wakes threads waiting on that state, unregisters itself and closes the activity.
 */
package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

final class PackageAddedReceiver extends BroadcastReceiver {
    final CTService.CTServiceActivity activity;
    private String packageName;

    private PackageAddedReceiver(CTService.CTServiceActivity activity, Context context, String packageName) {
        this.activity = activity;
        this.packageName = packageName;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        intentFilter.addAction("BROADCAST_ACTION_DOWNLOAD_FAILED");
        context.registerReceiver(this, intentFilter);

    }

    /**
     * The byte argument is not read; this constructor only gives package-level code access to the
     * private one.
     */
    PackageAddedReceiver(CTService.CTServiceActivity activity, Context context, String packageName, byte unused) {
        this(activity, context, packageName);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        // A package broadcast carries the name as the scheme-specific part of its URI, e.g.
        // package:com.example.app gives com.example.app; an intent with no data gives null.
        String packageName2 = uri == null? null: uri.getSchemeSpecificPart();
        String action = intent.getAction();

        ScanState state = ScanState.getInstance();
        // Only the expected package counts; other installs leave the receiver registered and the
        // activity waiting.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && packageName2.equals(packageName)) {
            // Unregistering here stops further broadcasts from reaching this receiver once an
            // outcome is recorded.
            context.unregisterReceiver(this);
            if (state != null) {
                synchronized (state) {
                    state.setState(1);
                    state.notifyAll();
                }
            }
        } else if ("BROADCAST_ACTION_DOWNLOAD_FAILED".equals(action)) {
            context.unregisterReceiver(this);
            if (state != null) {
                synchronized (state) {
                    state.setState(0);
                    state.notifyAll();
                }
            }
        } else {
            return;
        }
        activity.closeDialog();
        activity.finish();
    }
}
