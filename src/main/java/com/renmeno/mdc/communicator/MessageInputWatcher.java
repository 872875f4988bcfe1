/*
 * Text watcher that makes the activity's send button clickable and enabled only while the input
 * holds at least one character. The other two callbacks do nothing.
 */
package com.renmeno.mdc.communicator;

import android.text.Editable;
import android.text.TextWatcher;

final class MessageInputWatcher implements TextWatcher {

    final CommunicatorActivity activity;

    MessageInputWatcher(CommunicatorActivity activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable editable) {
        // Whitespace counts, so a single space is enough to enable sending.
        boolean hasText = editable.length() > 0;
        this.activity.sendButton.setClickable(hasText);
        this.activity.sendButton.setEnabled(hasText);
    }

    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
