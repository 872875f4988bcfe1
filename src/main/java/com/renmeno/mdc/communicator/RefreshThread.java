/*
 * Thread started by TabsRefreshClickListener that calls refresh on the service's secure container
 * away from the UI thread.
 */
package com.renmeno.mdc.communicator;

import com.renmeno.mdc.MDService;

final class RefreshThread extends Thread {

    final TabsRefreshClickListener listener;

    RefreshThread(TabsRefreshClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        MDService.getInstance().getController().getSecureContainer().refresh();
    }
}
