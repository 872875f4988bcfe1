/*
 * Handles denial of a USB request: reports refusal to the manager, clears usbDialog so a later
 * cancel broadcast does nothing, and calls dismiss.
 */
package com.renmeno.android.lib.secureROM;

import android.support.v7.bn;
import android.view.View;

final class UsbDenyClickListener implements View.OnClickListener {
    final ASecureRomSecurity security;
    final bn dialog;

    UsbDenyClickListener(ASecureRomSecurity security, bn dialog) {
        this.security = security;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        security.renmenoHelper.getManager().userApprovedUsbConnection(false);
        security.usbDialog = null;
        dialog.a.dismiss();
    }
}
