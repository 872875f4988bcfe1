package com.renmeno.android.lib.common;

import android.content.DialogInterface;

/**
 * Dialog click handler that cancels a pending install prompt and then closes the activity.
 */
final class DismissListener implements DialogInterface.OnClickListener {
    final CTService.CTServiceActivity activity;
    final ScanState state;

    DismissListener(CTService.CTServiceActivity activity, final ScanState state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (state != null) {
            synchronized (state) {
                activity.dialog.dismiss();
                activity.cancelPrompt();
                // State -1 plus notifyAll wakes any thread waiting on the ScanState with a
                // cancelled result; finish runs even when state is null.
                state.setState(-1);
                state.notifyAll();
            }
        }
        activity.finish();
    }
}
