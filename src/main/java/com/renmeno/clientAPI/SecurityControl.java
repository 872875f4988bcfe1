/*
 * Declares how a policy reaches the device, either as a whole RestrictionCondition through
 * applyPolicy or as one restriction per setter call. Int mode parameters follow the 0/1/2 scheme
 * above, and the SMS, USB connection and location controls come as several separately named
 * setters or as setter and getter pairs. Only some methods declare AppException, so callers
 * applying several restrictions must handle a refusal call by call.
 */
package com.renmeno.clientAPI;

import android.support.v7.AppException;
import android.support.v7.AppInfo;

/**
 * Device restrictions as the policy sets them. Modes: 0 forces a feature off, 1 leaves it to the
 * user, 2 forces it on. setOption1..40 are the vendor-only restrictions; the generic
 * implementation refuses them with AppException.
 */
public interface SecurityControl {
    /**
     * Takes a SettingsEvent without declaring AppException, so a failure in handling it cannot
     * reach the caller as a checked exception.
     */
    void onEvent(android.support.v7.SettingsEvent event);
    void applyPolicy(android.support.v7.RestrictionCondition data) throws AppException;
    void onAdminRemoval(boolean wipe, String password) throws AppException;
    /**
     * Mode uses the 0/1/2 scheme; like setBluetoothMode, setLocationMode and setMobileDataMode it
     * declares no AppException, so a refused mode is not reported back as a checked exception.
     */
    void setWifiMode(int mode, String message);
    void setScreenLock(boolean mode, String password) throws AppException;
    void setBluetoothMode(int mode, String message);
    void setCallState(int call);
    void setWifiAllowed(boolean wifiAllowed);
    void setFactoryReset(boolean b) throws AppException;
    void setSdcard(boolean b) throws AppException;
    void setSettings(boolean b) throws AppException;
    void setNonMarketApps(boolean b) throws AppException;
    void setGooglePlay(boolean b) throws AppException;
    void setTethering(boolean b) throws AppException;
    void setCellularData(boolean b) throws AppException;
    void setUsbDebug(boolean b) throws AppException;
    void setUsbMassStorage(boolean b) throws AppException;
    void setUsbMediaAccess(boolean b) throws AppException;
    /**
     * A boolean switch kept apart from setLocationMode; getLocation reads back the boolean,
     * getLocationMode the int mode.
     */
    void setLocation(boolean b) throws AppException;
    boolean getLocation() throws AppException;
    void setEmailForward(boolean b) throws AppException;
    void setWebBrowser(boolean b) throws AppException;
    void setYoutube(boolean b) throws AppException;
    void setLocationMode(int mode);
    int getLocationMode();
    /**
     * Roaming and unknown sources take a 0/1/2 mode but, unlike the Wi-Fi and Bluetooth modes, may
     * throw AppException.
     */
    void setRoamingMode(int mode) throws AppException;
    void setUnknownSourcesMode(int mode) throws AppException;
    void setAdbAllowed(boolean allowed) throws AppException;
    void setAirplaneAllowed(boolean allowed) throws AppException;
    void setMobileDataMode(int mode);
    void setOption16(String s) throws AppException;
    void setSmsEnabled2(boolean b) throws AppException;
    /**
     * The SMS type and filter policies are one boolean setter per index, Zero to Two for type and
     * Zero to Four for filter, so each index is set by its own call.
     */
    void setSmsTypePolicyOne(boolean b) throws AppException;
    void setSmsTypePolicyTwo(boolean b) throws AppException;
    void setSmsTypePolicyZero(boolean b) throws AppException;
    void setSmsFilterPolicyOne(boolean b) throws AppException;
    void setSmsFilterPolicyZero(boolean b) throws AppException;
    void setSmsFilterPolicyTwo(boolean b) throws AppException;
    void setSmsFilterPolicyThree(boolean b) throws AppException;
    void setSmsFilterPolicyFour(boolean b) throws AppException;
    void setMobileEnabled2(boolean b) throws AppException;
    void setVoiceEnabled2(boolean b) throws AppException;
    void setAppInstallState2(int i) throws AppException;
    void setUsbState2(int i) throws AppException;
    /**
     * USB connection policies follow the same pattern, with indexes Zero to Two.
     */
    void setUsbConnectionZero(boolean b) throws AppException;
    void setUsbConnectionOne(boolean b) throws AppException;
    void setUsbConnectionTwo(boolean b) throws AppException;
    void setConferenceCallsPolicy2(int i) throws AppException;
    void setConferenceAudibleReminder(boolean b) throws AppException;
    void setMicState(int i) throws AppException;
    void setMicSingleUser2(boolean b) throws AppException;
    void disableMicAudibleReminder() throws AppException;
    void setNfcEnabled(boolean b) throws AppException;
    void setRecoveryEnabled(boolean b) throws AppException;
    void setWifiMacSpoofing(boolean b) throws AppException;
    /** Sets the device password and locks; a null password only locks. */
    void setPassword(String password) throws AppException;
    void wipe() throws AppException;
    /** Plays an alert (0 ringtone, 1 alarm, 2 notification, 3 short sample) at power 1-5 for length seconds. */
    void playAlert(int alertType, int power, int length);
    /** Covers the app with the lock screen. */
    void lockApp(AppInfo appInfo, String instruction);
    int getSecurityFlags();
}
