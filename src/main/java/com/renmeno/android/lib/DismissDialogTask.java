package com.renmeno.android.lib;

import android.support.v7.bn;
import android.support.v7.LanguageStrings;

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
            LanguageStrings.getInstance().osUpdate,
            LanguageStrings.getInstance().updateInstallFailed,
            LanguageStrings.getInstance().ok,
            null,
            null,
            null
        );
    }
}
