/*
 * Click handler that calls prepareDelete and then deleteCommunication for the activity's
 * conversationId through the static communicator, and closes the activity afterwards. An
 * AppException of type dd goes to handleContainerException, and any other AppException is only
 * logged.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.dd;
import android.view.View;

final class DeleteCommunicationClickListener implements View.OnClickListener {

    final CommunicatorActivity activity;

    DeleteCommunicationClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // prepareDelete runs before deleteCommunication. If either throws AppException, the remaining call
        // is skipped.
        try {
            com.renmeno.mdc.communicator.CommunicatorActivity.prepareDelete(this.activity);
            CommunicatorActivity.getCommunicator().deleteCommunication(this.activity.conversationId);
        } catch (AppException e) {
            if (e instanceof dd) {
                com.renmeno.mdc.communicator.CommunicatorActivity.handleContainerException((dd) e);
            } else {
                Log2.warn("secureContainer.deleteCommunication", e);
            }
        }
        // finish runs whether or not the delete succeeded, so a failed delete still closes the
        // screen.
        this.activity.finish();
    }
}
