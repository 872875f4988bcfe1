package com.renmeno.android.lib;

import android.content.Intent;

/**
 * While powerStorageDisabled stays true, broadcasts a close-system-dialogs intent every 500 ms.
 */
final class SystemDialogCloser extends Thread {
    final ALauncher launcher;

    SystemDialogCloser(ALauncher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        while (this.launcher.powerStorageDisabled) {
            Intent intent= new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            this.launcher.context.sendBroadcast(intent);

            try {
                // An interrupt does not end the loop; only the flag does.
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {}
        }

        // Runs once, after the flag turns false.
        ALauncher.closerFinished(this.launcher);
    }
}
