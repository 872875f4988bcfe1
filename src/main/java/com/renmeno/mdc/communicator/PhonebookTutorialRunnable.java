/*
 * The phonebook adapter posts this once, the first time its row at position 0 is bound. Running it
 * stores the built tutorial in the phonebook's phonebookHelper. TutorialClickListener later
 * reaches that helper and the row's holder through this object's adapter and holder fields.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.LanguageStrings;
import android.support.v7.TutorialBuilder;
import android.support.v7.TutorialTarget;

import com.renmeno.mdc.communicator.common.ContactViewHolder;

/**
 * Builds the phonebook tutorial with TutorialBuilder, aimed at the bound row's view, and starts that row's
 * hint.
 */
final class PhonebookTutorialRunnable implements Runnable {

    final CommunicatorPhonebookAdapter adapter;
    final ContactViewHolder holder;

    PhonebookTutorialRunnable(CommunicatorPhonebookAdapter adapter, ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public final void run() {
        this.adapter.phonebook.phonebookHelper = new TutorialBuilder(this.adapter.phonebook.getActivity()).a(new TutorialTarget(this.holder.itemView)).a(LanguageStrings.getInstance().howToUse).b(LanguageStrings.getInstance().howToMessage).c(LanguageStrings.getInstance().ok).a(new TutorialClickListener(this)).b().a();
        this.holder.startHint();
    }
}
