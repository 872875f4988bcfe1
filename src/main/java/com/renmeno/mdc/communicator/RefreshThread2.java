/*
 * Thread started by StartRefreshClickListener that runs the same secure container refresh as
 * RefreshThread, away from the UI thread.
 */
package com.renmeno.mdc.communicator;

import com.renmeno.mdc.MDService;

final class RefreshThread2 extends Thread {

    final StartRefreshClickListener listener;

    RefreshThread2(StartRefreshClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        MDService.getInstance().getController().getSecureContainer().refresh();
    }
}
