/*
 * Declares the getters through which the client reads device and network facts, plus setListener,
 * the one registration, through which battery changes reach a ResultListener's onBatteryChanged.
 * Only some getters declare AppException, among them the identifiers, battery and signal level,
 * network type, cell count and roaming, so callers must catch it around those reads while the
 * others return directly.
 */
package com.renmeno.clientAPI;

import android.support.v7.AppException;
import android.support.v7.ScreenSize;
import android.support.v7.StorageStats;

import java.util.Date;

/**
 * Device and network facts the client reports (implemented by
 * com.renmeno.android.lib.common.AndroidDeviceInfo): display, storage, battery, radio and cell
 * data, Wi-Fi, root state. The names are the implementer's.
 */
public interface NetworkState {
    int[] getSignalLevels();
    /**
     * Takes one ResultListener; no method here removes it.
     */
    void setListener(ResultListener listener);
    String getName();
    String getAddress();
    String getHost();
    String getPort();
    String getDeviceId() throws AppException;
    String getVersion() throws AppException;
    String getProvider() throws AppException;
    String getSsid();
    String getBssid();
    /**
     * Both location getters return ScreenSize as it stands and declare no AppException.
     */
    ScreenSize getLocation();
    ScreenSize getLastLocation();
    String getDescription();
    String getToken() throws AppException;
    int getLevel();
    int getCount();
    String getPath() throws AppException;
    int getIndex() throws AppException;
    long getDuration() throws AppException;
    long getSize();
    String getUri() throws AppException;
    int getMcc();
    String getImei() throws AppException;
    int getMnc();
    int getVoiceCallVolume();
    String getCode();
    StorageStats[] getSlots();
    int getBatteryLevel() throws AppException;
    int getSignalLevel() throws AppException;
    int getNetworkType() throws AppException;
    int getCellCount() throws AppException;
    int getStatus();
    boolean isRoaming() throws AppException;
    boolean isRooted();
    int getRssi();
    String getOperatorName();
    long[] getTimestamps();
    boolean isCharging();
    String getCarrier();
    String getCountry();
    String getRegion();
    boolean isFastDataNetwork();
    Date getLastUpdate();
    boolean isAvailable();
    boolean isLocked();
    boolean isVisible();
    boolean isSupported();
    boolean isReady();
    boolean isValid();
    /**
     * Returns a WifiConnectionInfo despite the name, not the CellInfo class of this package.
     */
    WifiConnectionInfo getCellInfo();
    boolean isBlocked();
    String getLabel();
}
