package com.renmeno.mdc.communicator.common;

// call clicked event
public final class CommunicatorTouchObserver$CallInitEvent {
    /**
     * Posted by CommunicatorTouchObserver when a call is chosen for this number.
     */
    public String number;

    public CommunicatorTouchObserver$CallInitEvent(final String number) {
        this.number = number;
    }
}
