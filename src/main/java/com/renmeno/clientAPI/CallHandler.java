package com.renmeno.clientAPI;

/**
 * What the call logic asks of the platform during a call: ringing, tones, notifications, the end
 * of a call, and the communicator component's state. Events go back through the CallEventListener.
 */
public interface CallHandler {
    void setCallEventListener(CallEventListener listener);

    /** @return 1 when ringing started, 2 when the device is busy with a phone call */
    int startRinging(String callee);

    void onCallEnded(int reason) throws android.support.v7.AppException;

    void setComponentEnabled(boolean state);

    void playTone(int toneID);

    void showMissedCallNotification(String title, String description);

    void cancelNotification(int nid);
}
