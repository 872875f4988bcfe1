package com.renmeno.mdc.communicator;

import android.support.v7.nw;
import android.view.View;

/**
 * Click handler that posts a history view event with flags false, true, and ignores the clicked
 * view.
 */
final class FavoritesHistoryClickListener implements View.OnClickListener {
    final CommunicatorFavorits favorits;
    
    FavoritesHistoryClickListener(final CommunicatorFavorits favorits) {
        this.favorits = favorits;
    }
    
    @Override
    public final void onClick(View view) {
        // post history view event
        nw.a().c(new CommunicatorFavorits$HistoryViewEvent(false, true));
    }
    
}
