/*
 * Click handler that posts CommunicatorFavorits.HistoryViewEvent(true, false) on the default
 * EventBus; the stored favorits reference is never read by onClick.
 */
package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;
import android.view.View;

final class FavoritesCallClickListener implements View.OnClickListener {
    final CommunicatorFavorits favorits;
    
    FavoritesCallClickListener(final CommunicatorFavorits favorits) {
        this.favorits = favorits;
    }

    @Override
    public final void onClick(View view) {
        // post history view event
        EventBus.getDefault().post(new CommunicatorFavorits.HistoryViewEvent(true, false));
    }

}
