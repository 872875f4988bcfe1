/*
 * Stand-in for Motorola's extended device policy manager (com.motorola.app.admin), present only
 * on Motorola devices: Exchange accounts and VPN profiles it was asked to configure, kept by id,
 * and SD-card wipes. onDevice tells whether the device of this run is a Motorola one (system
 * property mdc.device=motorola, or a test sets it); the app's class probe reads it.
 */
package com.motorola.app.admin;

import android.app.admin.DevicePolicyManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DevicePolicyManagerExt {
    public static boolean onDevice = "motorola".equals(System.getProperty("mdc.device"));
    public static final Map<UUID, EasConfig> emailAccounts = new LinkedHashMap<UUID, EasConfig>();
    public static final Map<String, VpnConfig> vpns = new LinkedHashMap<String, VpnConfig>();
    public static int sdWipes;

    public void addEmailAccount(EasConfig config, DevicePolicyManager dpm) {
        emailAccounts.put(config.getConfigurationId(), config);
    }

    public void removeEmailAccount(EasConfig config, DevicePolicyManager dpm) {
        emailAccounts.remove(config.getConfigurationId());
    }

    public void configureVpn(VpnConfig config, DevicePolicyManager dpm) {
        vpns.put(config.getId(), config);
    }

    public VpnConfig getVpnById(VpnConfig config, DevicePolicyManager dpm) {
        return vpns.get(config.getId());
    }

    public void deleteVpn(VpnConfig config, DevicePolicyManager dpm) {
        vpns.remove(config.getId());
    }

    public void wipeSdCard(DevicePolicyManager dpm) {
        sdWipes++;
    }
}
