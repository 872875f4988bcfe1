/* Stand-in for a Motorola device's extended device policy manager (a vendor API a device has):
 * only the members this app calls. It keeps the e-mail accounts and VPN configurations it is given. */
package com.motorola.app.admin;

import android.app.admin.DevicePolicyManager;

import java.util.ArrayList;
import java.util.List;

public class DevicePolicyManagerExt {
	/** whether the device of this run is a Motorola one (system property mdc.device=motorola, or a test sets it) */
	public static boolean onDevice = "motorola".equals(System.getProperty("mdc.device"));

	public static final List<EasConfig> emailAccounts = new ArrayList<EasConfig>();
	public static final List<VpnConfig> vpns = new ArrayList<VpnConfig>();

	public void addEmailAccount(EasConfig config, DevicePolicyManager dpm) {
		emailAccounts.add(config);
	}

	public void removeEmailAccount(EasConfig config, DevicePolicyManager dpm) {
		for (int n = emailAccounts.size() - 1; n >= 0; n--)
			if (emailAccounts.get(n).configurationId.equals(config.configurationId)) emailAccounts.remove(n);
	}

	public void configureVpn(VpnConfig config, DevicePolicyManager dpm) {
		vpns.add(config);
	}

	public VpnConfig getVpnById(VpnConfig config, DevicePolicyManager dpm) {
		for (VpnConfig v : vpns) if (v.id.equals(config.id)) return v;
		return null;
	}

	public void deleteVpn(VpnConfig config, DevicePolicyManager dpm) {
		for (int n = vpns.size() - 1; n >= 0; n--) if (vpns.get(n).id.equals(config.id)) vpns.remove(n);
	}

	public void wipeSdCard(DevicePolicyManager dpm) {
	}
}
