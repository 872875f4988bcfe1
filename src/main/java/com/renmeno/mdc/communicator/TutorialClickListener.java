/*
 * Click handler for the phonebook tutorial that stops the row's hint and then calls b() on the
 * phonebookHelper stored by PhonebookTutorialRunnable.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class TutorialClickListener implements View.OnClickListener {

    final PhonebookTutorialRunnable parent;

    TutorialClickListener(PhonebookTutorialRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        this.parent.holder.stopHint();
        this.parent.adapter.phonebook.phonebookHelper.b();
    }
}
