package com.renmeno.clientAPI;

/**
 * Receives typed events carrying a long value, and final results with a message.
 */
public interface CallEventListener {
    void onEvent(int eventType, long xdrCampaign);
    void onResult(boolean stopped, String message);
}
