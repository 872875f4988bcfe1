/*
 * Click handler that starts a fresh RefreshThread on every click, so the secure container refresh
 * always runs off the UI thread.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class TabsRefreshClickListener implements View.OnClickListener {

    final CommunicatorTabs tabs;

    TabsRefreshClickListener(CommunicatorTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public final void onClick(View view) {
        (new RefreshThread(this)).start();
    }
}
