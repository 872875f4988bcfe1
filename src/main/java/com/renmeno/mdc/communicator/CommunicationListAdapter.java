/*
 * RecyclerView adapter that draws the activity's shownItems list in reverse into
 * CommunicationViewHolder rows. Items of type dr bind with no text and an icon picked from their
 * initiator and endState. Items of type dw bind with their text, an optional sender name and a
 * status icon. The list and the isGroup flag belong to the activity and are read again on every
 * bind.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.do_;
import android.support.v7.dr;
import android.support.v7.dw;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeno.mdc.tatamdm.R;

final class CommunicationListAdapter extends RecyclerView.Adapter {

    final CommunicatorActivity activity;

    CommunicationListAdapter(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommunicationViewHolder message = (CommunicationViewHolder) holder;
        // Items are shown in reverse order
        Object item = this.activity.shownItems.get(this.activity.shownItems.size() - position - 1);
        if (item instanceof dr) {
            dr call = (dr) item;
            // Stays -1 when initiator is neither 1 nor 2, and bind then hides the status image.
            int directionImage = -1;
            if (call.initiator == 1) {
                directionImage = R.drawable.outbound;
            } else if (call.initiator == 2) {
                if (call.endState == 1) {
                    directionImage = R.drawable.inbound;
                } else {
                    directionImage = R.drawable.missed;
                }
            }
            message.bind(null, null, call.date, directionImage, call.initiator == 2);
        } else if (item instanceof dw) {
            do_ contact;
            String contactName = null;
            dw msg = (dw) item;
            // A sender name is looked up only for received items in a group; if findContact
            // returns null the name stays null and the label is hidden.
            if (msg.received && this.activity.isGroup && (contact = CommunicatorActivity.findContact(this.activity, msg.senderId)) != null) {
                contactName = contact.displayName;
            }
            final int directionImage;
            if (msg.received) {
                directionImage = R.drawable.message_incoming;
            } else {
                if (msg.status == 1) {
                    directionImage = R.drawable.message_sent;
                } else {
                    directionImage = R.drawable.message_unsent;
                }
            }
            message.bind(msg.text, contactName, msg.date, directionImage, msg.received);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.communicator_communication_list_item, parent, false);
        return new CommunicationViewHolder(this.activity, view);
    }

    @Override
    public final int getItemCount() {
        // Returns 0 while shownItems is null, so no row is bound before the list exists.
        return this.activity.shownItems != null ? this.activity.shownItems.size() : 0;
    }
}
