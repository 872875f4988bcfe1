package com.renmeno.android.lib;

import android.os.Looper;
import android.telephony.PhoneStateListener;

/**
 * Thread that owns the looper the phone-state listener needs.
 */
final class CellListenerThread extends Thread {
    final boolean listenCells;
    final NetworkMonitor monitor;

    CellListenerThread(NetworkMonitor monitor) {
        super();
        this.monitor = monitor;
        // Always true, so the listener is always registered for cell-location changes.
        this.listenCells = true;
    }

    @Override
    public final void run() {
        // The listener created below binds to this thread's looper, so the looper must exist
        // first.
        Looper.prepare();

        // The listener is created once and then reused by later threads.
        if (this.monitor.cellListener == null) {
            this.monitor.cellListener = new CellLocationListener(this.monitor, (byte) 0);
        }

        if (this.listenCells) {
            this.monitor.telephonyManager.listen(this.monitor.cellListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        } else {
            this.monitor.telephonyManager.listen(this.monitor.cellListener, PhoneStateListener.LISTEN_NONE);
        }

        // The listener's callbacks are delivered through this thread's looper
        Looper.loop();
    }
}
