package com.renmeno.mdc.communicator;

import android.support.v7.nw;

import java.util.TimerTask;

/**
 * Hands event to nw.a().c when the timer fires, which is on the Timer's own thread, not the UI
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
        nw.a().c(this.event);
    }
}
