package com.renmeno.clientAPI;

/**
 * Single access point to the client's components, one getter each; implemented by
 * com.renmeno.android.lib.SecurityServiceFactory, whose getters these are.
 */
public interface ContactSource {
    SecurityControl getSecurity();

    com.renmeno.android.lib.APasswordPolicy getPasswordPolicy();

    XmlTextReader getXmlReader();

    LocationService getLocationService();

    AppSettings getAppSettings();

    LifecycleHandle getLifecycleHandle();

    NetworkState getNetworkState();

    CellMonitor getNetworkWatcher();

    Launcher getLauncher();
    // VPN and e-mail
    XmlWriter getVpnControl();

    StreamAdapter getEmailConfig();
}
