package com.renmeno.clientAPI;

/**
 * Writes many client settings. Most setters declare bm; setText, setWindow, setInterval, setLevel,
 * setMode, setActive, setEntry and setAppLabel do not, nor do getMode and getVersion, so callers
 * of those need no bm handling.
 */
public interface SettingsWriter {
    void setSecure(boolean ssl) throws android.support.v7.AppException;
    void setRetries(int retry) throws android.support.v7.AppException;
    void setText(int index, String type);
    /**
     * Takes three window values in the order start, end, popup.
     */
    void setWindow(int startWindow, int endWindow, int popupWindow);
    void setQuiet(boolean enabled) throws android.support.v7.AppException;
    void setLimit(int count) throws android.support.v7.AppException;
    void setCache(boolean enabled) throws android.support.v7.AppException;
    void setToken(String fileId) throws android.support.v7.AppException;
    void setLocationTracking(boolean version) throws android.support.v7.AppException;
    void setStatus(boolean deviceTamperEnabled, String user) throws android.support.v7.AppException;
    void setDebugLogging(boolean enabled) throws android.support.v7.AppException;
    void setNotice(boolean detDirPath, String endJob) throws android.support.v7.AppException;
    void setInterval(int policy);
    void reset() throws android.support.v7.AppException;
    void setNotifications(boolean restartStr) throws android.support.v7.AppException;
    void setAutoSync(boolean enabled) throws android.support.v7.AppException;
    void setLevel(int encryptionEnabled);
    void setMode(int database);
    void setTimeout(int enabled) throws android.support.v7.AppException;
    void setRetention(int debugMode) throws android.support.v7.AppException;
    /**
     * commit and reset take no argument, unlike the setters around them; both declare bm.
     */
    void commit() throws android.support.v7.AppException;
    void setAutoStart(boolean guessMime) throws android.support.v7.AppException;
    void setPriority(int timeout) throws android.support.v7.AppException;
    void setServer(String applicationRoot) throws android.support.v7.AppException;
    void setWifiOnly(boolean fsCache) throws android.support.v7.AppException;
    void setActive(boolean active);
    void setCompressed(boolean activate) throws android.support.v7.AppException;
    void setSmsForwarding(boolean enabled) throws android.support.v7.AppException;
    void setVerbose(boolean start) throws android.support.v7.AppException;
    void setPhotoSync(boolean destroyed) throws android.support.v7.AppException;
    void applyPolicy(android.support.v7.RestrictionCondition policy) throws android.support.v7.AppException;
    void setRoaming(boolean userNameInput) throws android.support.v7.AppException;
    void setContactBackup(boolean enabled) throws android.support.v7.AppException;
    void setCallRecording(boolean aliasNextField) throws android.support.v7.AppException;
    void setDeleteOld(boolean enabled) throws android.support.v7.AppException;
    void setEntry(int id, String label);
    void setAppMonitor(boolean enabled) throws android.support.v7.AppException;
    /**
     * getMode and getVersion pair with setMode and setVersion; of the four, only setVersion
     * declares bm.
     */
    int getMode();
    void setVersion(int version) throws android.support.v7.AppException;
    boolean isReady() throws android.support.v7.AppException;
    int getVersion();
    void setAppLabel(android.support.v7.AppInfo scanStatus, String callLogFilename);
    void setBluetoothEnabled(boolean enabled) throws android.support.v7.AppException;
    void setCameraEnabled(boolean enabled) throws android.support.v7.AppException;
    void setGpsEnabled(boolean enabled) throws android.support.v7.AppException;
    void setMobileDataEnabled(boolean enabled) throws android.support.v7.AppException;
    void setBackupEnabled(boolean enabled) throws android.support.v7.AppException;
    void setRemoteLock(boolean enabled) throws android.support.v7.AppException;
    void setRemoteWipe(boolean enabled) throws android.support.v7.AppException;
    void setAlarmEnabled(boolean enabled) throws android.support.v7.AppException;
    void setAntiVirusEnabled(boolean enabled) throws android.support.v7.AppException;
    void setBrowserHistory(boolean enabled) throws android.support.v7.AppException;
    void setAppBlocking(boolean enabled) throws android.support.v7.AppException;
    void setUninstallProtection(boolean enabled) throws android.support.v7.AppException;
    void setSimChangeAlert(boolean enabled) throws android.support.v7.AppException;
    void setBatteryAlert(boolean enabled) throws android.support.v7.AppException;
    void setStorageAlert(boolean enabled) throws android.support.v7.AppException;
    void setCallBlocking(boolean enabled) throws android.support.v7.AppException;
    void setSmsBlocking(boolean enabled) throws android.support.v7.AppException;
}
