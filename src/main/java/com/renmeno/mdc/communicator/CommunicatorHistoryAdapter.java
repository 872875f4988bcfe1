/*
 * RecyclerView adapter that binds each entry of the history's items list into a ContactViewHolder
 * through bindWithBadge, with a CommunicatorTouchObserver built from the item's id. Items of type
 * ds take their icon from the first entry of their entries list. Items of type dt always use the
 * messages icon. An item of any other type binds nothing, so the holder keeps whatever it showed
 * before.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.LanguageStrings;
import android.support.v7.dp;
import android.support.v7.dr;
import android.support.v7.ds;
import android.support.v7.dt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver;
import com.renmeno.mdc.communicator.common.ContactViewHolder;
import com.renmeno.mdc.tatamdm.R;

final class CommunicatorHistoryAdapter extends RecyclerView.Adapter {

    final CommunicatorHistory history;

    CommunicatorHistoryAdapter(CommunicatorHistory history) {
        this.history = history;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        Object item = history.items.get(position);
        if (item instanceof ds) {
            ds call = (ds) item;
            int directionImage = -1;
            // Precondition: entries must hold at least one element, and only the first one decides
            // the icon.
            dr firstEntry = ((dr) call.entries.get(0));
            if (firstEntry.initiator == 1) {
                // For initiator 1, endState 3 picks outbound_no_answer and any other value the
                // plain outbound icon; for initiator 2, only endState 1 gives inbound and every
                // other value gives missed. The conversation list has no no-answer icon.
                if (firstEntry.endState != 3) {
                    directionImage = R.drawable.outbound;
                } else {
                    directionImage = R.drawable.outbound_no_answer;
                }
            } else if (firstEntry.initiator == 2) {
                if (firstEntry.endState == 1) {
                    directionImage = R.drawable.inbound;
                } else {
                    directionImage = R.drawable.missed;
                }
            }
            // Without b, the row falls back to LanguageStrings.getInstance().unknown, both flags false and an empty second
            // string.
            if (call.contact != null) {
                // The contact is cast to dp to read inAddressBook, and that one value fills both
                // flag arguments.
                contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(call.id), ((dp) call.contact).inAddressBook, ((dp) call.contact).inAddressBook, call.contact.displayName, call.contact.email, call.getDate(), directionImage, call.unread, history.getActivity());
            } else {
                contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(call.id), false, false, LanguageStrings.getInstance().unknown, "", call.getDate(), directionImage, call.unread, history.getActivity());
            }
        } else if (item instanceof dt) {
            dt conversation = (dt) item;
            if (conversation.contact != null) {
                // Same cast and repeated inAddressBook flag as the ds row, but the icon is fixed
                // to messages and the date is read from the field instead of getDate().
                contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(conversation.id), ((dp) conversation.contact).inAddressBook, ((dp) conversation.contact).inAddressBook, conversation.contact.displayName, conversation.contact.email, conversation.date, R.drawable.messages, conversation.unread, history.getActivity());
            } else {
                // Without c, the text comes from d, and LanguageStrings.getInstance().unknown is used when d is also null.
                // Unlike the call fallback, the second flag is true here.
                if (conversation.summary != null) {
                    contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(conversation.id), false, true, conversation.summary.displayName, "", conversation.date, R.drawable.messages, conversation.unread, history.getActivity());
                } else {
                    contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(conversation.id), false, true, LanguageStrings.getInstance().unknown, "", conversation.date, R.drawable.messages, conversation.unread, history.getActivity());
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.communicator_list_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        // items must already be non-null when the RecyclerView asks for the count, since it is
        // used here without a check.
        return this.history.items.size();
    }
}
