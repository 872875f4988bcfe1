/*
 * Stand-in for HTC's device-management API (com.htc.app.admin.mdmapi), present only on HTC
 * devices: SD-card wipe and encryption and VPN removal, kept as the device's state.
 */
package com.htc.app.admin.mdmapi;

import android.app.admin.DevicePolicyManager;

import java.util.ArrayList;
import java.util.List;

public class HtcMdmApi {
    public static int sdWipes;
    public static boolean sdEncrypted;
    public static final List<HtcVpnConfigInfo> vpns = new ArrayList<HtcVpnConfigInfo>();

    public HtcMdmApi(DevicePolicyManager dpm) {
    }

    public void wipeAllSDcards() {
        sdWipes++;
    }

    public void encryptSDcards() {
        sdEncrypted = true;
    }

    public void deleteVPN(HtcVpnConfigInfo vpn) {
        vpns.remove(vpn);
    }
}
