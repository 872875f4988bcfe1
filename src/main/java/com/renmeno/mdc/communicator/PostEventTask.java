package com.renmeno.mdc.communicator;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

/**
 * Hands event to EventBus.getDefault().post when the timer fires, which is on the Timer's own thread, not the UI
 * thread.
 */
final class PostEventTask extends TimerTask {
    final CommunicatorTabs tabs;
    final Object event;

    PostEventTask(CommunicatorTabs tabs, Object event) {
        this.tabs = tabs;
        this.event = event;
    }

    public final void run() {
        EventBus.getDefault().post(this.event);
    }
}
