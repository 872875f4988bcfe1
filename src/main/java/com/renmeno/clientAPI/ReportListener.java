package com.renmeno.clientAPI;

/**
 * Callback set through LocationReporter.setListener for settings and enable changes.
 */
public interface ReportListener {
    void onSettings(android.support.v7.SettingsEvent settings);
    void onEnabledChanged(boolean enabled);
}
