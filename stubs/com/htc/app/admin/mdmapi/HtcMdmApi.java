/* Stand-in for an HTC device's MDM API (a vendor API a device has): only the members this app
 * calls. It keeps the VPNs and Exchange accounts it is given, device-wide (static). As the device
 * does, a VPN look-up by id answers with the broadcast "com.htc.app.admin.dpm.action.DPM_ERROR_STATUS"
 * (ERROR_CODE 7, VPN_INFO = the VPN found), to which the app answers with deleteVPN. */
package com.htc.app.admin.mdmapi;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class HtcMdmApi {
	public static final List<HtcVpnConfigInfo> vpns = new ArrayList<HtcVpnConfigInfo>();
	public static final List<HtcEasAccountInfo> easAccounts = new ArrayList<HtcEasAccountInfo>();
	public static int sdCardWipes;
	public static boolean sdCardsEncrypted;

	public HtcMdmApi(DevicePolicyManager dpm) {
	}

	public void addEasAccount(HtcEasAccountInfo info) {
		easAccounts.add(info);
	}

	public void addVPN(HtcVpnConfigInfo info) {
		vpns.add(info);
	}

	public void getVPNByConfigId(String id) {
		for (HtcVpnConfigInfo info : vpns) {
			if (info.name.equals(id)) {
				Intent status = new Intent("com.htc.app.admin.dpm.action.DPM_ERROR_STATUS");
				status.putExtra("com.htc.app.admin.dpm.extra.ERROR_CODE", 7);
				status.putExtra("com.htc.app.admin.dpm.extra.VPN_INFO", info);
				systemContext().sendBroadcast(status);
				return;
			}
		}
	}

	public void deleteVPN(HtcVpnConfigInfo info) {
		for (int n = vpns.size() - 1; n >= 0; n--) if (vpns.get(n).name.equals(info.name)) vpns.remove(n);
	}

	public void wipeAllSDcards() {
		sdCardWipes++;
	}

	public void encryptSDcards() {
		sdCardsEncrypted = true;
	}

	/** the device's context, as a system API has it */
	private static Context systemContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
