/*
 * Click handler that sends the input text into the current conversation through the static
 * communicator. When neither phone nor messaging is available, it only calls bn.a with the app
 * name and the no-network text and returns.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.dd;
import android.view.View;

import com.renmeno.mdc.tatamdm.R;

final class SendMessageClickListener implements View.OnClickListener {

    final CommunicatorActivity activity;

    SendMessageClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View view) {
        if (!this.activity.state.isPhoneAvailable() && !this.activity.state.isMessagingAvailable()) {
            bn.a(this.activity, this.activity.getResources().getString(R.string.communicator_name), LanguageStrings.getInstance().noNetwork);
        } else {
            String text = this.activity.inputField.getText().toString();
            try {
                CommunicatorActivity.getCommunicator().sendMessage(this.activity.conversationId, text);
                // The field is cleared only after sendMessage returns, so a failed send keeps the
                // typed text.
                this.activity.inputField.setText("");
            } catch (AppException e) {
                if (e instanceof dd) {
                    CommunicatorActivity.handleContainerException((dd) e);
                } else {
                    Log2.warn("secureContainer.sendMessage", e);
                }
            }
            // closeAfterSend finishes the activity even when the send threw, but not when the
            // availability check stopped the send.
            if (this.activity.closeAfterSend) {
                this.activity.finish();
            }
        }
    }
}
