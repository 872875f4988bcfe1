/*
 * Runnable that only calls showConfirmDialog on the given tabs when it runs.
 */
package com.renmeno.mdc.communicator;

final class TabsRefreshRunnable implements Runnable {

    final CommunicatorTabs tabs;

    TabsRefreshRunnable(CommunicatorTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public final void run() {
        this.tabs.showConfirmDialog();
    }
}
