package com.renmeno.mdc.communicator;

import android.support.v7.ay;
import android.support.v7.bm;
import android.support.v7.dd;
import android.view.View;

final class DeleteCommunicationClickListener implements View.OnClickListener {

    final CommunicatorActivity activity;

    DeleteCommunicationClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // prepareDelete runs before deleteCommunication. If either throws bm, the remaining call
        // is skipped.
        try {
            com.renmeno.mdc.communicator.CommunicatorActivity.prepareDelete(this.activity);
            CommunicatorActivity.getCommunicator().deleteCommunication(this.activity.phoneNumber);
        } catch (bm e) {
            // dd failures go to handleContainerException; any other bm failure is only logged.
            if (e instanceof dd) {
                com.renmeno.mdc.communicator.CommunicatorActivity.handleContainerException((dd) e);
            } else {
                ay.d("secureContainer.deleteCommunication", e);
            }
        }
        // finish runs whether or not the delete succeeded.
        this.activity.finish();
    }
}
