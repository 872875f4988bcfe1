package com.renmeno.mdc.communicator.common;

// history clicked event
public final class CommunicatorTouchObserver$HistoryInitEvent {
    /**
     * Set true from the swipe or dialog path, and false from the clock icon path.
     */
    public String number;
    public boolean expanded;

    public CommunicatorTouchObserver$HistoryInitEvent(final String number, boolean expanded) {
        this.number = number;
        this.expanded = expanded;
    }
}
