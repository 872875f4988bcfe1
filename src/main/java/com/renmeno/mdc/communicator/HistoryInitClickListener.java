/*
 * Click handler that posts a HistoryInitEvent with the stored historyId and its flag set to true.
 */
package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;
import android.view.View;

import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver.HistoryInitEvent;

final class HistoryInitClickListener implements View.OnClickListener {

    final CommunicatorTabs tabs;
    /**
     * Fixed at construction, so every click sends the same id.
     */
    final String historyId;

    HistoryInitClickListener(CommunicatorTabs tabs, String historyId) {
        this.tabs = tabs;
        this.historyId = historyId;
    }

    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new HistoryInitEvent(this.historyId, true));
    }
}
