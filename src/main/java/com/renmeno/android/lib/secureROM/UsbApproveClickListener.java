/*
 * Handles approval of a USB request. When a password was supplied, the entered text is checked,
 * and only on success is approval reported to the manager, usbDialog cleared and dismiss called.
 */
package com.renmeno.android.lib.secureROM;

import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.view.View;

final class UsbApproveClickListener implements View.OnClickListener {
    final ASecureRomSecurity security;
    final String password;
    final bn dialog;

    UsbApproveClickListener(ASecureRomSecurity security, String password, bn dialog) {
        this.security = security;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        boolean result = true;
        String enteredText = null;
        if (this.password != null) {
            enteredText = dialog.d.getText().toString();
            // Empty input and a mismatch set different errors and leave the object open for
            // another try; example: with password "1234", typing "123" sets wrongPassword.
            if (enteredText == null || enteredText.length() == 0) {
                result = false;
                dialog.d.setError(LanguageStrings.getInstance().emptyField);
            } else if (!enteredText.equals(password)) {
                result = false;
                dialog.d.setError(LanguageStrings.getInstance().wrongPassword);
            }
        }
        if (result) {
            security.renmenoHelper.getManager().userApprovedUsbConnection(true);
            security.usbDialog = null;
            dialog.a.dismiss();
        }
    }

}
