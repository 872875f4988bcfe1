/*
 * Click handler for the messaging choice in the row's action prompt; it calls
 * startCallOrHistory(false, true), the history path.
 */
package com.renmeno.mdc.communicator.common;

import android.view.View;

final class HistoryClickListener implements View.OnClickListener {
    final ContactViewHolder owner;

    HistoryClickListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.listener.startCallOrHistory(false, true);
    }
}
