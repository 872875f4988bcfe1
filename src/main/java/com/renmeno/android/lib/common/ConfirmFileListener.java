/*
 * Dialog click handler that installs the file at path, passing no package name, while holding the
 * shared ScanState lock; it does nothing when state is null.
 */
package com.renmeno.android.lib.common;

import android.content.DialogInterface;

final class ConfirmFileListener implements DialogInterface.OnClickListener {
    final CTService.CTServiceActivity activity;
    final ScanState state;
    final String path;

    ConfirmFileListener(CTService.CTServiceActivity activity, final ScanState state, final String path) {
        this.activity = activity;
        this.state = state;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (state != null) {
            synchronized (state) {
                activity.install(activity, null, path);
            }
        }
    }
}
