package com.renmeno.clientAPI;

/**
 * The app policy's name for the installer's package events (see ScanRequest).
 */
public interface AppEventListener extends ScanRequest {
}
