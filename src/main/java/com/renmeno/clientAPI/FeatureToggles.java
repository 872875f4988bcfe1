package com.renmeno.clientAPI;

/**
 * On/off switches, one per feature; reset is the only member that takes no flag.
 */
public interface FeatureToggles {
    void setEnabled(boolean trackLocation);
    void setLocationEnabled(boolean smsForward);
    void setSmsEnabled(boolean callRecord);
    void setCallLogEnabled(boolean contactBackup);
    void setContactsEnabled(boolean appMonitor);
    void setWifiEnabled(boolean photoSync);
    void setCellEnabled(boolean debugLog);
    void setAppScanEnabled(boolean level);
    void reset();
}
