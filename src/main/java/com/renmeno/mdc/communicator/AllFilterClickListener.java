/*
 * Click handler that sets both includeCalls and includeMessages on the activity, reapplies its
 * filter, then posts a ConversationEventGetConversation event.
 */
package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;
import android.view.View;

final class AllFilterClickListener implements View.OnClickListener {

    final CommunicatorActivity activity;

    AllFilterClickListener(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.includeCalls = true;
        this.activity.includeMessages = true;
        // Both flags change before applyFilter, so the filter sees the new state.
        this.activity.applyFilter();
        EventBus.getDefault().post(new CommunicatorActivity.ConversationEvent(ConversationEventType.ConversationEventGetConversation));
    }
}
