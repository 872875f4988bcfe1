/*
 * Reports the user's approval of a microphone request to the manager and clears micDialog, so a
 * later cancel broadcast finds nothing to cancel.
 */
package com.renmeno.android.lib.secureROM;

import android.view.View;

final class MicApproveClickListener implements View.OnClickListener {
    final SecurityReceiver receiver;

    MicApproveClickListener(SecurityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View view) {
        receiver.security.renmenoHelper.getManager().userApprovedMic(true);
        receiver.security.micDialog = null;
    }
}
