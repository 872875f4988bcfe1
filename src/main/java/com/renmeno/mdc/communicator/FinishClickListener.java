/*
 * Click handler that closes the given CommunicatorActivity by calling finish, with no other
 * effect.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    final CommunicatorActivity activity;

    FinishClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
