/*
 * Runnable that CommunicatorAdapter posts to a row's itemView so it runs after the row is laid out
 * at full size. It builds a TutorialBuilder chain targeting that itemView with the howToUse,
 * howToMessage and ok strings and a TutorialDismissListener. It stores the result in
 * favorits.tutorialView for that listener, then starts the row's swipe hint.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.LanguageStrings;
import android.support.v7.TutorialBuilder;
import android.support.v7.TutorialTarget;

import com.renmeno.mdc.communicator.common.ContactViewHolder;

final class TutorialRunnable implements Runnable {
    final CommunicatorAdapter adapter;
    final ContactViewHolder viewHolder;
    
    TutorialRunnable(CommunicatorAdapter adapter, ContactViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }
    
    @Override
    public final void run() {
        adapter.favorits.tutorialView = new TutorialBuilder(adapter.favorits.getActivity()).a(new TutorialTarget(viewHolder.itemView)).a(
                LanguageStrings.getInstance().howToUse).b(LanguageStrings.getInstance().howToMessage).c(
                LanguageStrings.getInstance().ok).a(new TutorialDismissListener(this)).b().a();
        
        viewHolder.startHint();
    }
}
