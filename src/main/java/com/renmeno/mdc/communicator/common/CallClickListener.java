/*
 * Click handler for the phone choice in ContactViewHolder's action prompt; it calls the row's
 * listener with startCallOrHistory(true, false), the call path.
 */
package com.renmeno.mdc.communicator.common;

import android.view.View;

final class CallClickListener implements View.OnClickListener {
    final ContactViewHolder owner;

    CallClickListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.listener.startCallOrHistory(true, false);
    }
}
