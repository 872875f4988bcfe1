package com.renmeno.mdc.communicator.common;

import android.support.v7.nw;

/**
 * Touch observer for the communicator.
 */
public final class CommunicatorTouchObserver implements TouchActions {
    /**
     * Number carried by every event this observer posts. startCallOrHistory gives precedence to a
     * call, posts history only otherwise, and posts nothing when both flags are false.
     */
    private String phoneNumber;
    
    public CommunicatorTouchObserver(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    // listener for swipe or dialog click events
    @Override
    public final void startCallOrHistory(boolean isCall, boolean addHistory) {
        // detect what action to take
        if (isCall) {
            // post call event
            nw.a().c(new CommunicatorTouchObserver$CallInitEvent(phoneNumber));
        } else if (addHistory) {
            // post history click event
            nw.a().c(new CommunicatorTouchObserver$HistoryInitEvent(phoneNumber, true));
        }
    }
    
    /**
     * Same history event as the startCallOrHistory path, but with expanded false.
     */
    @Override
    public final void openHistory() {
        // post history click event
        nw.a().c(new CommunicatorTouchObserver$HistoryInitEvent(phoneNumber, false));
    }
    
}
