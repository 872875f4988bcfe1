/*
 * Click handler for the incoming history filter: it turns calls and incoming on and missed off,
 * then has the history update its filters and refresh.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class HistoryIncomingClickListener implements View.OnClickListener  {
	
	final CommunicatorHistory history;
	
	HistoryIncomingClickListener(CommunicatorHistory communicatorhistory) {
		history = communicatorhistory;
	}

	public final void onClick(View view) {

        history.showCalls = true;
        history.showIncoming = true;
        history.showMissed = false;
        
        history.updateFilters();
        history.refresh();
	}

}
