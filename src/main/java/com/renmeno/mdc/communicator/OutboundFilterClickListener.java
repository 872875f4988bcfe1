/*
 * Click handler that sets includeCalls and clears includeMessages on the activity, reapplies its
 * filter, then posts a ConversationEventGetConversation event.
 */
package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;
import android.view.View;

final class OutboundFilterClickListener implements View.OnClickListener {
    final CommunicatorActivity activity;

    OutboundFilterClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Inverse of the inbound filter, which keeps messages and clears calls.
        this.activity.includeCalls = true;
        this.activity.includeMessages = false;
        this.activity.applyFilter();
        EventBus.getDefault().post(new CommunicatorActivity.ConversationEvent(ConversationEventType.ConversationEventGetConversation));
    }
}
