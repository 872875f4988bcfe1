package com.renmeno.mdc.communicator.common;

import de.greenrobot.event.EventBus;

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
            EventBus.getDefault().post(new CallInitEvent(phoneNumber));
        } else if (addHistory) {
            // post history click event
            EventBus.getDefault().post(new HistoryInitEvent(phoneNumber, true));
        }
    }
    
    /**
     * Same history event as the startCallOrHistory path, but with expanded false.
     */
    @Override
    public final void openHistory() {
        // post history click event
        EventBus.getDefault().post(new HistoryInitEvent(phoneNumber, false));
    }
    

    // call clicked event
    public static final class CallInitEvent {
        /**
         * Posted by CommunicatorTouchObserver when a call is chosen for this number.
         */
        public String number;

        public CallInitEvent(final String number) {
            this.number = number;
        }
    }

    // call status event
    public static final class CallInitStatusEvent {
        /**
         * Pairs a number with an int status. No status values are defined in this class.
         */
        public String number;
        public int status;

        public CallInitStatusEvent(final String number, int status) {
            this.number = number;
            this.status = status;
        }
    }

    // history clicked event
    public static final class HistoryInitEvent {
        /**
         * Set true from the swipe or dialog path, and false from the clock icon path.
         */
        public String number;
        public boolean expanded;

        public HistoryInitEvent(final String number, boolean expanded) {
            this.number = number;
            this.expanded = expanded;
        }
    }
}
