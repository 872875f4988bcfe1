/*
 * Dialog click handler that installs the given package from path while holding the ScanState lock,
 * so the call cannot interleave with other code synchronized on the same state; a null state makes
 * the click do nothing.
 */
package com.renmeno.android.lib.common;

import android.content.DialogInterface;

final class ConfirmPackageListener implements DialogInterface.OnClickListener {
    final CTService.CTServiceActivity activity;
    final ScanState state;
    final String packageName;
    final String path;

    ConfirmPackageListener(CTService.CTServiceActivity activity, final ScanState state, 
            final String packageName, final String path) {
        this.activity = activity;
        this.state = state;
        this.packageName = packageName;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (state != null) {
            synchronized (state) {
                activity.install(activity, packageName, path);
            }
        }
    }
}
