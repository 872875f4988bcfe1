/*
 * Click handler that posts CommunicatorFavorits.HistoryViewEvent(false, true) on the default
 * EventBus, the reverse flags of the call listener; the favorits field is unread.
 */
package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;
import android.view.View;

final class FavoritesHistoryClickListener implements View.OnClickListener {
    final CommunicatorFavorits favorits;
    
    FavoritesHistoryClickListener(final CommunicatorFavorits favorits) {
        this.favorits = favorits;
    }
    
    @Override
    public final void onClick(View view) {
        // post history view event
        EventBus.getDefault().post(new CommunicatorFavorits.HistoryViewEvent(false, true));
    }
    
}
