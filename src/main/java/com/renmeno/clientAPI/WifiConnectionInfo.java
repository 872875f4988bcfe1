package com.renmeno.clientAPI;

/**
 * A Wi-Fi network as reported: BSSID, SSID and whether the SSID is hidden.
 */
public final class WifiConnectionInfo {
    public final String bssid;
    public final String ssid;
    public final boolean hidden;

    public WifiConnectionInfo(String bssid, String ssid, boolean hidden) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.hidden = hidden;
    }
}
