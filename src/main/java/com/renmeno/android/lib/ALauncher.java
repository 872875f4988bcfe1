package com.renmeno.android.lib;

import android.content.Context;

import com.renmeno.clientAPI.Launcher;

/**
 * Keeps system dialogs closed while the power menu is disabled: a SystemDialogCloser thread
 * broadcasts the close-system-dialogs intent every 500 ms until the flag is cleared.
 */
public final class ALauncher implements Launcher {
    final Context context;
    volatile boolean powerStorageDisabled;
    private SystemDialogCloser closer;

    public ALauncher(Context context) {
        this.context = context;
    }

    @Override
    public final synchronized void setPowerMenuDisabled(boolean disabled) {
        powerStorageDisabled = disabled;
        if (disabled && closer == null) {
            closer = new SystemDialogCloser(this);
            closer.setDaemon(true);
            closer.start();
        }
    }

    @Override
    public final boolean isPowerMenuDisabled() {
        return powerStorageDisabled;
    }

    final synchronized boolean isClosing() {
        return closer != null;
    }

    /** Called by the closer thread when it ends. */
    static void closerFinished(ALauncher launcher) {
        synchronized (launcher) {
            launcher.closer = null;
            // disabled again while the old thread was ending
            if (launcher.powerStorageDisabled)
                launcher.setPowerMenuDisabled(true);
        }
    }
}
