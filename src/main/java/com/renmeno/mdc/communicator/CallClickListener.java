/*
 * Click handler that posts a CallInitEvent on the default EventBus and leaves any further action
 * to its subscribers.
 */
package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;
import android.view.View;

import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver.CallInitEvent;

final class CallClickListener implements View.OnClickListener {
    final CommunicatorActivity activity;

    CallClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // conversationId is read at click time, so it is the current value, not one fixed at
        // construction.
        EventBus.getDefault().post(new CallInitEvent(this.activity.conversationId));
    }
}
