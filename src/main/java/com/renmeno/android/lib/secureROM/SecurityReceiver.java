/*
 * Handles the broadcasts registered by ASecureRomSecurity. Mic and USB approval requests create
 * the approval objects, cancel requests cancel the stored object, and NFC state changes switch NFC
 * back off when policy says it should be off. It reads and writes the security object's micDialog,
 * usbDialog and nfcEnabled fields.
 */
package com.renmeno.android.lib.secureROM;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;

final class SecurityReceiver extends BroadcastReceiver {

    final ASecureRomSecurity security;

    SecurityReceiver(ASecureRomSecurity security) {
        this.security = security;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean nfcEnabled;
        String action = intent.getAction();
        if (action.equals("renmeno.mic.user.approval.request")) {
            // The requester's app name and package are joined with a space to form the message;
            // the two listeners report the answer and clear micDialog.
            security.micDialog = bn.b(context, LanguageStrings.getInstance().microphoneApproval, intent.getExtras().getString("renmeno.mic.requester.app.name") + " " + intent.getExtras().getString("renmeno.mic.requester.app.package"), LanguageStrings.getInstance().approve, new MicApproveClickListener(this), LanguageStrings.getInstance().no, new MicDenyClickListener(this));
        } else if (action.equals("renmeno.mic.user.approval.cancel_request")) {
            // A cancel that arrives after the user has answered finds null and does nothing.
            if (security.micDialog != null) {
                security.micDialog.a.cancel();
                security.micDialog = null;
            }
        } else if (action.equals("renmeno.usb.user.approval.request")) {
            String password = null;
            // A password is demanded only when the manager's USB state is 2; otherwise
            // createPasswordDialog receives null and approval needs no input.
            if (security.renmenoHelper.getManager().getUsbState() == 2) {
                password = security.renmenoHelper.getManager().getGlobalPassword();
            }
            security.usbDialog = security.createPasswordDialog(context, password);
        } else if (action.equals("renmeno.usb.user.approval.cancel_request")) {
            if (security.usbDialog != null) {
                security.usbDialog.a.cancel();
                security.usbDialog = null;
            }
        } else if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
            if (Build.VERSION.SDK_INT >= 18) {
                int extraState = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                // Any state other than off or turning off, including turning on, counts as
                // enabled.
                if (extraState != NfcAdapter.STATE_OFF && extraState != NfcAdapter.STATE_TURNING_OFF) {
                    nfcEnabled = true;
                } else {
                    nfcEnabled = false;
                }
            } else {
                // Below SDK 18 the adapter is queried directly, and below SDK 10 NFC counts as
                // off.
                nfcEnabled = Build.VERSION.SDK_INT >= 10 && NfcAdapter.getDefaultAdapter(context).isEnabled();
            }
            // Compares the policy field with the observed state; example: a policy of false with
            // the state turning on calls disableNfc.
            if (!security.nfcEnabled && nfcEnabled) {
                security.disableNfc();
            }
        }
    }
}
