/*
 * Click handler that returns the history filter to showing everything: it sets showAll, clears
 * showCalls and showMessages, then calls updateFilters and updateList in that order.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class HistoryResetListener implements View.OnClickListener {
    final CommunicatorHistory history;
    
    HistoryResetListener(CommunicatorHistory history) {
        this.history = history;
    }
    
    @Override
    public final void onClick(View view) {
        // clear filters
        history.showAll = true;
        history.showCalls = false;
        history.showMessages = false;

        // update list
        history.updateFilters();
        history.updateList();
    }
}
