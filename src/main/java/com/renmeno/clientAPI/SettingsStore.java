package com.renmeno.clientAPI;

/**
 * The client's settings, as SoftwarePolicy receives them; the policy only keeps the reference.
 */
public interface SettingsStore {
}
