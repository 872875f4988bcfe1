package com.renmeno.clientAPI;

/**
 * Start, progress with a reason string, and done callbacks.
 */
public interface ProgressListener {
    void onStart();
    void onProgress(String reason);
    void onDone();
}
