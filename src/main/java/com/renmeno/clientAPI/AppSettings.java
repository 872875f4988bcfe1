package com.renmeno.clientAPI;

/**
 * The app's small persistent settings, by key.
 */
public interface AppSettings {
    String getString(String key);
    void putValue(String key, String value);
}
