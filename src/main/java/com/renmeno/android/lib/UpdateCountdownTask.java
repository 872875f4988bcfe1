package com.renmeno.android.lib;

import android.support.v7.LanguageStrings;

/**
 * Runs on the main thread. It reads the shared counter when it runs, not when it was posted.
 */
final class UpdateCountdownTask implements Runnable {
    final FotaInstallTask task;

    UpdateCountdownTask(FotaInstallTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.dialog.c.setText(
            LanguageStrings.getInstance().updateInstallIn
            + " "
            + this.task.countdown.get()
        );
    }
}
