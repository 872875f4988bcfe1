/*
 * Starts a background scan of a single package each time the system reports that package added or
 * replaced, using the AntivirusManager given at construction.
 */
package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.Log2;

final class PackageChangeReceiver extends BroadcastReceiver {
    final AntivirusManager manager;

    PackageChangeReceiver(AntivirusManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        String packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        String action = intent.getAction();

        ScanThread t = null;
        if (packageName != null) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Single-package scans skip progress reports and pass request id 2 for an added
                // package and 3 for a replaced one, which ScanThread hands back through
                // onScanProgress.
                t = new ScanThread(manager, false, false, packageName, false, 2);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                t = new ScanThread(manager, false, false, packageName, false, 3);
            }            
            if (t != null)  t.start();
            else Log2.error("ScanThread Not Started");
        }
    }

}
