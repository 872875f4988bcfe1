/*
 * Click handler that sets includeMessages and clears includeCalls on the activity, reapplies its
 * filter, then posts a ConversationEventGetConversation event.
 */
package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;
import android.view.View;

final class InboundFilterClickListener implements View.OnClickListener {

    final CommunicatorActivity activity;

    InboundFilterClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.includeMessages = true;
        this.activity.includeCalls = false;
        this.activity.applyFilter();
        // Posted after applyFilter, so subscribers see the flags already changed.
        EventBus.getDefault().post(new CommunicatorActivity.ConversationEvent(ConversationEventType.ConversationEventGetConversation));
    }
}
