/*
 * ContactViewHolder subclass with no added behavior, created by CommunicatorAdapter for the header
 * row.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

import com.renmeno.mdc.communicator.common.ContactViewHolder;

final class HeaderViewHolder extends ContactViewHolder {

    public HeaderViewHolder(View view) {
        super(view);
    }

}
