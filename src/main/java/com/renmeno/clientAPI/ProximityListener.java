package com.renmeno.clientAPI;

/**
 * Told by the location monitor when the device enters or leaves a proximity alert area.
 */
public interface ProximityListener {
    void onProximityEvent(android.support.v7.ProximityEvent event);

    /** true while the device is inside the area of the policy's proximity alert. */
    void setProximityEnabled(boolean proximity);
}
