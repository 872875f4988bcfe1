package com.renmeno.clientAPI;

/**
 * Writes many client settings. Most setters declare bm; setText, setWindow, setInterval, setLevel,
 * setMode, setActive, setEntry and setAppLabel do not, nor do getMode and getVersion, so callers
 * of those need no bm handling.
 */
public interface SettingsWriter {
    void setSecure(boolean ssl) throws android.support.v7.bm;
    void setRetries(int retry) throws android.support.v7.bm;
    void setText(int index, String type);
    /**
     * Takes three window values in the order start, end, popup.
     */
    void setWindow(int startWindow, int endWindow, int popupWindow);
    void setQuiet(boolean enabled) throws android.support.v7.bm;
    void setLimit(int count) throws android.support.v7.bm;
    void setCache(boolean enabled) throws android.support.v7.bm;
    void setToken(String fileId) throws android.support.v7.bm;
    void setLocationTracking(boolean version) throws android.support.v7.bm;
    void setStatus(boolean deviceTamperEnabled, String user) throws android.support.v7.bm;
    void setDebugLogging(boolean enabled) throws android.support.v7.bm;
    void setNotice(boolean detDirPath, String endJob) throws android.support.v7.bm;
    void setInterval(int policy);
    void reset() throws android.support.v7.bm;
    void setNotifications(boolean restartStr) throws android.support.v7.bm;
    void setAutoSync(boolean enabled) throws android.support.v7.bm;
    void setLevel(int encryptionEnabled);
    void setMode(int database);
    void setTimeout(int enabled) throws android.support.v7.bm;
    void setRetention(int debugMode) throws android.support.v7.bm;
    /**
     * commit and reset take no argument, unlike the setters around them; both declare bm.
     */
    void commit() throws android.support.v7.bm;
    void setAutoStart(boolean guessMime) throws android.support.v7.bm;
    void setPriority(int timeout) throws android.support.v7.bm;
    void setServer(String applicationRoot) throws android.support.v7.bm;
    void setWifiOnly(boolean fsCache) throws android.support.v7.bm;
    void setActive(boolean active);
    void setCompressed(boolean activate) throws android.support.v7.bm;
    void setSmsForwarding(boolean enabled) throws android.support.v7.bm;
    void setVerbose(boolean start) throws android.support.v7.bm;
    void setPhotoSync(boolean destroyed) throws android.support.v7.bm;
    void applyPolicy(android.support.v7.bb policy) throws android.support.v7.bm;
    void setRoaming(boolean userNameInput) throws android.support.v7.bm;
    void setContactBackup(boolean enabled) throws android.support.v7.bm;
    void setCallRecording(boolean aliasNextField) throws android.support.v7.bm;
    void setDeleteOld(boolean enabled) throws android.support.v7.bm;
    void setEntry(int id, String label);
    void setAppMonitor(boolean enabled) throws android.support.v7.bm;
    /**
     * getMode and getVersion pair with setMode and setVersion; of the four, only setVersion
     * declares bm.
     */
    int getMode();
    void setVersion(int version) throws android.support.v7.bm;
    boolean isReady() throws android.support.v7.bm;
    int getVersion();
    void setAppLabel(android.support.v7.aj scanStatus, String callLogFilename);
    void setBluetoothEnabled(boolean enabled) throws android.support.v7.bm;
    void setCameraEnabled(boolean enabled) throws android.support.v7.bm;
    void setGpsEnabled(boolean enabled) throws android.support.v7.bm;
    void setMobileDataEnabled(boolean enabled) throws android.support.v7.bm;
    void setBackupEnabled(boolean enabled) throws android.support.v7.bm;
    void setRemoteLock(boolean enabled) throws android.support.v7.bm;
    void setRemoteWipe(boolean enabled) throws android.support.v7.bm;
    void setAlarmEnabled(boolean enabled) throws android.support.v7.bm;
    void setAntiVirusEnabled(boolean enabled) throws android.support.v7.bm;
    void setBrowserHistory(boolean enabled) throws android.support.v7.bm;
    void setAppBlocking(boolean enabled) throws android.support.v7.bm;
    void setUninstallProtection(boolean enabled) throws android.support.v7.bm;
    void setSimChangeAlert(boolean enabled) throws android.support.v7.bm;
    void setBatteryAlert(boolean enabled) throws android.support.v7.bm;
    void setStorageAlert(boolean enabled) throws android.support.v7.bm;
    void setCallBlocking(boolean enabled) throws android.support.v7.bm;
    void setSmsBlocking(boolean enabled) throws android.support.v7.bm;
}
