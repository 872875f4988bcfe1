/*
 * Process-wide holder for the outcome of a prompt, created lazily under the class lock and
 * starting at -9999; callers change it while synchronized on the instance and call notifyAll to
 * wake waiters.
 */
package com.renmeno.android.lib.common;

public final class ScanState {
    private static ScanState instance;
    private int state = -9999;

    private ScanState() { //Prevents multiple instantiation
    }

    public static synchronized ScanState getInstance() {
        if (instance == null) instance = new ScanState();
        return instance;
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }
}
