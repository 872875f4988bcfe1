/*
 * Click handler that ContactViewHolder.bind puts on the clock image; it calls the row's
 * listener.openHistory directly, with no prompt.
 */
package com.renmeno.mdc.communicator.common;

import android.view.View;

final class DetailsClickListener implements View.OnClickListener {
    final ContactViewHolder owner;

    DetailsClickListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.listener.openHistory();
    }
}
