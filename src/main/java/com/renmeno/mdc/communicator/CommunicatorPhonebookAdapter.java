/*
 * RecyclerView adapter that binds each entry of the phonebook's filteredContacts with a touch
 * observer built from its dei, and passes no date and an icon of -1. Binding position 0 also
 * checks a stored flag. The first time, it sets the flag and posts a PhonebookTutorialRunnable to
 * that row's view.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.dp;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeno.android.lib.AppSettingsStore;
import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver;
import com.renmeno.mdc.communicator.common.ContactViewHolder;
import com.renmeno.mdc.tatamdm.R;

final class CommunicatorPhonebookAdapter extends RecyclerView.Adapter {

    final CommunicatorPhonebook phonebook;

    CommunicatorPhonebookAdapter(CommunicatorPhonebook phonebook) {
        this.phonebook = phonebook;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        dp summary = (dp) this.phonebook.filteredContacts.get(position);
        // inAddressBook is passed for both flag arguments, as in the history adapter.
        contactViewHolder.bind(new CommunicatorTouchObserver(summary.dei), summary.inAddressBook, summary.inAddressBook, summary.displayName, summary.email, null, -1);
        if (position == 0) {
            AppSettingsStore appSettingsStore = new AppSettingsStore(this.phonebook.getActivity());
            // The flag is set before the tutorial is posted, so once it is stored, later binds of
            // position 0 skip the tutorial.
            if (!appSettingsStore.getFlag("COMMUNICATOR_PHONEBOOK_TUTORIAL_STORAGE")) {
                appSettingsStore.setFlag("COMMUNICATOR_PHONEBOOK_TUTORIAL_STORAGE", true);
                // Posting runs the tutorial later on the UI thread instead of inside
                // onBindViewHolder.
                contactViewHolder.itemView.post(new PhonebookTutorialRunnable(this, contactViewHolder));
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
        return this.phonebook.filteredContacts.size();
    }
}
