/*
 * Click handler for the "all" history filter: it turns calls on and incoming and missed off, then
 * has the history update its filters and refresh.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class HistoryAllClickListener implements View.OnClickListener  {
	
	final CommunicatorHistory history;
	
	HistoryAllClickListener(CommunicatorHistory communicatorhistory) {
		history = communicatorhistory;
	}

	public final void onClick(View view) {

        history.showCalls = true;
        history.showIncoming = false;
        history.showMissed = false;
        
        history.updateFilters();
        history.refresh();
	}

}
