/*
 * Creates and deletes VPN profiles through the SAFE service, storing the service-assigned name in
 * each profile's vpnName field so removeProfile can later delete it by that name. Activation and
 * deactivation do nothing here.
 */
package com.renmeno.android.lib.SAFE;

import android.os.RemoteException;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.clientAPI.ProfileRecord;
import com.renmeno.clientAPI.XmlWriter;

/**
 * Profile records go to the SAFE service. Only types 1 and 2 are supported; any other type throws
 * AppException.
 */
public final class SamsungVpnController implements XmlWriter {
	private SafeServiceConnector connector;

	public SamsungVpnController (SafeServiceConnector connector) {
		this.connector = connector;
	}

	@Override
	public final ProfileRecord addProfile (ProfileRecord aVpnProfileRecord)
		throws AppException {

		try {
			String vpnName;

			// Type 2 passes name, server and preshared key, with the other options null or true;
			// type 1 passes name, server and the encryption flag.
			switch (aVpnProfileRecord.type) {
			case 2:
				vpnName =
					connector.getService().addL2tpVpn(
							aVpnProfileRecord.name, aVpnProfileRecord.server,
							aVpnProfileRecord.presharedKey, null, null, null, true, null, null
					);
				break;

			case 1:
				vpnName =
					connector.getService().addPptpVpn(aVpnProfileRecord.name,
						aVpnProfileRecord.server, aVpnProfileRecord.encryptionEnabled, null, null);
				break;

			default:
				throw new AppException("VPN type not supported " + aVpnProfileRecord.type);
			}

			// A null name from the service counts as a failed add.
			if (vpnName != null) {
                aVpnProfileRecord.vpnName = vpnName;
			} else {
				throw new AppException("safe add vpn failed");
			}

			return aVpnProfileRecord;
		} catch (RemoteException e) {
			// Only RemoteException is wrapped here; the AppExceptions thrown above pass through
			// unchanged.
			e.printStackTrace();
			Log2.error("AVpnControllerSamsung.addProfile", e);
			throw new AppException(e);
		}
	}

	@Override
	public final void removeProfile (ProfileRecord aVpnProfileRecord)
		throws AppException {
		try {
			connector.getService().deleteVpn(aVpnProfileRecord.vpnName);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log2.error("AVpnControllerSamsung.deleteProfile", e);
			throw new AppException(e);
		}
	}

	@Override
	public final int getCapability() {
		return 1;
	}

	@Override
	public final void activateProfile (ProfileRecord profile, String userName, String password) {}

	@Override
	public final void deactivateProfile (ProfileRecord profile) {}

}
