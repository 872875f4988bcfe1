/*
 * Click handler that asks the service's secure container to delete the conversation and, only on
 * success, posts a SecureContainerEvent with code 20006.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.Log2;
import android.support.v7.AppException;
import de.greenrobot.event.EventBus;
import android.view.View;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SecureContainerHelper.SecureContainerEvent;

final class DeleteConversationClickListener implements View.OnClickListener {

    final CommunicatorTabs tabs;

    DeleteConversationClickListener(CommunicatorTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public final void onClick(View view) {
        try {
            MDService.getInstance().getController().getSecureContainer().deleteConversation();
            EventBus.getDefault().post(new SecureContainerEvent(20006));
        } catch (AppException e) {
            // On failure the exception is logged and also handed to the tabs, and no event is
            // posted.
            Log2.warn("secureContainer.deleteConversation", e);
            this.tabs.handleContainerException(e);
        }
    }
}
