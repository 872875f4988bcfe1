/* Stand-in for a Motorola device's extended device policy manager (a vendor API a device has):
 * only the members this app calls. It keeps the e-mail accounts and VPN configurations it is given.
 * As the device does, it answers each e-mail account with the broadcast "mot.app.admin.edm.ERROR_STATUS"
 * (error_code 0, or 1 for an account without address or password, which it does not keep). */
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
		boolean complete = config.emailAddress != null && config.password != null && !config.password.isEmpty();
		if (complete) emailAccounts.add(config);
		try {
			android.content.Context device = (android.content.Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			device.sendBroadcast(new android.content.Intent("mot.app.admin.edm.ERROR_STATUS").putExtra("error_code", complete ? 0 : 1));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
