package com.renmeno.android.lib;

import android.support.v7.bn;
import android.support.v7.ca;

/**
 * Runs on the main thread after a failed install. It swaps the countdown dialog for a second
 * dialog.
 */
final class DismissDialogTask implements Runnable {
    final FotaInstallTask task;

    DismissDialogTask(FotaInstallTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.dialog.a.dismiss();
        bn.b(
            this.task.starter.notifier.context,
            ca.a().ej,
            ca.a().er,
            ca.a().ag,
            null,
            null,
            null
        );
    }
}
