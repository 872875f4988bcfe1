package com.renmeno.mdc.communicator.common;

// call status event
public final class CommunicatorTouchObserver$CallInitStatusEvent {
    /**
     * Pairs a number with an int status. No status values are defined in this class.
     */
    public String number;
    public int status;

    public CommunicatorTouchObserver$CallInitStatusEvent(final String number, int status) {
        this.number = number;
        this.status = status;
    }
}
