/*
 * Click handler for the missed history filter: it turns only missed on, with calls and incoming
 * off, then has the history update its filters and refresh.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class HistoryMissedClickListener implements View.OnClickListener  {
	
	final CommunicatorHistory history;
	
	HistoryMissedClickListener(CommunicatorHistory communicatorhistory) {
		history = communicatorhistory;
	}

	public final void onClick(View view) {

        history.showMissed = true;
        history.showCalls = false;
        history.showIncoming = false;
        
        history.updateFilters();
        history.refresh();
	}

}
