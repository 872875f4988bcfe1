/*
 * Configures L2TP/IPsec PSK (type 2) and PPTP (type 1) VPN profiles through the HTC MDM API held
 * by MDHtcEDM, using the profile name as the profile id.
 */
package com.renmeno.android.lib.HTC;

import android.support.v7.Log2;

import com.renmeno.clientAPI.ProfileRecord;
import com.renmeno.clientAPI.XmlWriter;
import com.htc.app.admin.mdmapi.HtcVpnConfigInfo;

public final class HtcVpnProfileHandler implements XmlWriter{
	private MDHtcEDM htcReceiver;

	public HtcVpnProfileHandler(MDHtcEDM p_htcReceiver) {
		htcReceiver = p_htcReceiver;
	}

	@Override
	public final int getCapability() {
		return 1;
	}

	@Override
	public final ProfileRecord addProfile(ProfileRecord item) {
		if (item.type == 2) // L2TP
		{
			HtcVpnConfigInfo info = new HtcVpnConfigInfo();
            info.setL2TPIPSecPSKVPN(item.name, item.server, item.secret, null, item.presharedKey);
			htcReceiver.getMdmApi().addVPN(info);
			item.id = item.name;
		} else if (item.type == 1) // PPTP
		{
			HtcVpnConfigInfo info = new HtcVpnConfigInfo();
			info.setPPTPVPN(item.name, item.server, item.encryptionEnabled);
			htcReceiver.getMdmApi().addVPN(info);
			item.id = item.name;
		} else {
			Log2.warn("HTC VPN addProfile unsupported type " + item.type);
			// Any other type is logged and returned to the caller as null, and nothing is sent to
			// the device.
			return null;
		}
		return item;
	}

	@Override
	public final void removeProfile(ProfileRecord item) {
		// Only requests the VPN by its name here; MDHtcEDM deletes whatever VPN arrives in the
		// VPN_INFO extra of a status-7 broadcast.
		htcReceiver.getMdmApi().getVPNByConfigId(item.name);
	}

	@Override
	public final void activateProfile(ProfileRecord item, String userName, String password) {
	}

	@Override
	public final void deactivateProfile(ProfileRecord item) {
	}
}
