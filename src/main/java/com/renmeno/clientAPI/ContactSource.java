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

    com.renmeno.android.lib.common.PushHttpClient getHttpService();

    AppManager getAppManager();

    com.renmeno.android.lib.StorageManager getStorageService();

    com.renmeno.android.lib.common.ADeviceService getDeviceService();

    com.renmeno.android.lib.common.Md5Util getDigestService();

    com.renmeno.android.lib.common.ASettingsService getSettingsService();

    com.renmeno.android.lib.common.ContactManager getContactService();

    com.renmeno.android.lib.common.APlatformInfo getPlatformInfo();

    com.renmeno.android.lib.common.DateFormatter getDateService();

    PushTransport getDeviceState();

    com.renmeno.android.lib.AppManager getApplicationControl();

    com.renmeno.android.lib.AppScanStatus getScanStatus();

    com.renmeno.android.lib.WifiNetworkManager getWifiService();

    com.renmeno.android.lib.BrowserBlocker getBrowserControl();

    com.renmeno.android.lib.common.CryptoHelper getCryptoService();

    com.renmeno.android.lib.EncryptedFileHandler getFileHandler();

    com.renmeno.android.lib.ProgressListener getProgressReporter();

    com.renmeno.android.lib.AMessagingObserver getMessagingObserver();

    SipHandler getSipHandler();

    TransferQueue getTransferQueue();

    com.renmeno.android.lib.PortForwardFactory getPortForwarding();

    com.renmeno.android.lib.MDAntiVirus getAntiVirus();

    com.renmeno.android.lib.ReportListener getReportHandler();
}
