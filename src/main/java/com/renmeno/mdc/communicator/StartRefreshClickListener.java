/*
 * Click handler that starts a new RefreshThread2 on every click, so repeated clicks can run
 * refreshes in overlapping threads.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class StartRefreshClickListener implements View.OnClickListener {
    final CommunicatorActivity activity;

    StartRefreshClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        (new RefreshThread2(this)).start();
    }
}
