/*
 * Reports the user's refusal of a microphone request to the manager and clears micDialog, so a
 * later cancel broadcast finds nothing to cancel.
 */
package com.renmeno.android.lib.secureROM;

import android.view.View;

final class MicDenyClickListener implements View.OnClickListener {
    final SecurityReceiver receiver;

    MicDenyClickListener(SecurityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View view) {
        receiver.security.renmenoHelper.getManager().userApprovedMic(false);
        receiver.security.micDialog = null;
    }
}
