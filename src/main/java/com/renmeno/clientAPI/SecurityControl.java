package com.renmeno.clientAPI;

import android.support.v7.AppException;
import android.support.v7.AppInfo;

/**
 * Device restrictions as the policy sets them. Modes: 0 forces a feature off, 1 leaves it to the
 * user, 2 forces it on. setOption1..40 are the vendor-only restrictions; the generic
 * implementation refuses them with AppException.
 */
public interface SecurityControl {
    void onEvent(android.support.v7.ax event);
    void applyPolicy(android.support.v7.bb data) throws AppException;
    void onAdminRemoval(boolean wipe, String password) throws AppException;
    void setWifiMode(int mode, String message);
    void setScreenLock(boolean mode, String password) throws AppException;
    void setBluetoothMode(int mode, String message);
    void setCallState(int call);
    void setWifiAllowed(boolean wifiAllowed);
    void setOption1(boolean b) throws AppException;
    void setOption2(boolean b) throws AppException;
    void setOption3(boolean b) throws AppException;
    void setOption4(boolean b) throws AppException;
    void setOption5(boolean b) throws AppException;
    void setOption6(boolean b) throws AppException;
    void setOption7(boolean b) throws AppException;
    void setOption8(boolean b) throws AppException;
    void setOption9(boolean b) throws AppException;
    void setOption10(boolean b) throws AppException;
    void setOption11(boolean b) throws AppException;
    boolean isOption12() throws AppException;
    void setOption13(boolean b) throws AppException;
    void setOption14(boolean b) throws AppException;
    void setOption15(boolean b) throws AppException;
    void setLocationMode(int mode);
    int getLocationMode();
    void setRoamingMode(int mode) throws AppException;
    void setUnknownSourcesMode(int mode) throws AppException;
    void setAdbAllowed(boolean allowed) throws AppException;
    void setAirplaneAllowed(boolean allowed) throws AppException;
    void setMobileDataMode(int mode);
    void setOption16(String s) throws AppException;
    void setOption17(boolean b) throws AppException;
    void setOption18(boolean b) throws AppException;
    void setOption19(boolean b) throws AppException;
    void setOption20(boolean b) throws AppException;
    void setOption21(boolean b) throws AppException;
    void setOption22(boolean b) throws AppException;
    void setOption23(boolean b) throws AppException;
    void setOption24(boolean b) throws AppException;
    void setOption25(boolean b) throws AppException;
    void setOption26(boolean b) throws AppException;
    void setOption27(boolean b) throws AppException;
    void setOption28(int i) throws AppException;
    void setOption29(int i) throws AppException;
    void setOption30(boolean b) throws AppException;
    void setOption31(boolean b) throws AppException;
    void setOption32(boolean b) throws AppException;
    void setOption33(int i) throws AppException;
    void setOption34(boolean b) throws AppException;
    void setOption35(int i) throws AppException;
    void setOption36(boolean b) throws AppException;
    void setOption37() throws AppException;
    void setOption38(boolean b) throws AppException;
    void setOption39(boolean b) throws AppException;
    void setOption40(boolean b) throws AppException;
    /** Sets the device password and locks; a null password only locks. */
    void setPassword(String password) throws AppException;
    void wipe() throws AppException;
    /** Plays an alert (0 ringtone, 1 alarm, 2 notification, 3 short sample) at power 1-5 for length seconds. */
    void playAlert(int alertType, int power, int length);
    /** Covers the app with the lock screen. */
    void lockApp(AppInfo appInfo, String instruction);
    int getSecurityFlags();
}
