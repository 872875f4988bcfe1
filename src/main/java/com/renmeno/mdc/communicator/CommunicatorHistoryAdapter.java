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

/**
 * Binds history items that are ds or dt instances to rows built from communicator_list_item. Any
 * other item type leaves a recycled row showing whatever it was last bound to.
 */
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
            // -1 means no direction icon, so it stays -1 when a is neither 1 nor 2. Only the first
            // element of c decides the icon.
            int directionImage = -1;
            dr firstEntry = ((dr) call.c.get(0));
            if (firstEntry.a == 1) {
                // When a is 1, only d == 3 switches to the no-answer icon. When a is 2, any d
                // other than 1 shows the missed icon.
                if (firstEntry.d != 3) {
                    directionImage = R.drawable.outbound;
                } else {
                    directionImage = R.drawable.outbound_no_answer;
                }
            } else if (firstEntry.a == 2) {
                if (firstEntry.d == 1) {
                    directionImage = R.drawable.inbound;
                } else {
                    directionImage = R.drawable.missed;
                }
            }
            // Without b, the row falls back to LanguageStrings.getInstance().unknown, both flags false and an empty second
            // string.
            if (call.b != null) {
                contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(call.a), ((dp) call.b).g, ((dp) call.b).f, call.b.b, call.b.c, call.a(), directionImage, call.d, history.getActivity());
            } else {
                contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(call.a), false, false, LanguageStrings.getInstance().unknown, "", call.a(), directionImage, call.d, history.getActivity());
            }
        } else if (item instanceof dt) {
            dt conversation = (dt) item;
            if (conversation.c != null) {
                contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(conversation.a), ((dp) conversation.c).g, ((dp) conversation.c).f, conversation.c.b, conversation.c.c, conversation.b, R.drawable.messages, conversation.e, history.getActivity());
            } else {
                // Without c, the text comes from d, and LanguageStrings.getInstance().unknown is used when d is also null.
                // Unlike the call fallback, the second flag is true here.
                if (conversation.d != null) {
                    contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(conversation.a), false, true, conversation.d.b, "", conversation.b, R.drawable.messages, conversation.e, history.getActivity());
                } else {
                    contactViewHolder.bindWithBadge(new CommunicatorTouchObserver(conversation.a), false, true, LanguageStrings.getInstance().unknown, "", conversation.b, R.drawable.messages, conversation.e, history.getActivity());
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
        return this.history.items.size();
    }
}
