package com.renmeno.clientAPI;

/**
 * Reports a position as latitude, longitude and accuracy, with the provider's name.
 */
public interface LocationReporter {
    void report(double latitude, double longitude, double accuracy, String provider);
    void setInterval(int frequency);
    void start();
    android.support.v7.SettingsEvent getSettings();
    void setListener(ReportListener reportListener);
}
