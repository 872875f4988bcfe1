package com.renmeno.clientAPI;

/**
 * The device's network and platform state (AndroidDeviceInfo); SoftwarePolicy only keeps the
 * reference, so no member is declared here yet.
 */
public interface NetworkState {
}
