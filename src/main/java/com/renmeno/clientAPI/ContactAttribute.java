package com.renmeno.clientAPI;

/**
 * The PIN prompt: asks for the PIN, shows an error, and tells of delivery and sync; LifecycleHandle extends it.
 */
public interface ContactAttribute {
    void showError(String error);
    void requestPinCode();
    void notifyDelivered();
    void notifySync();
}
