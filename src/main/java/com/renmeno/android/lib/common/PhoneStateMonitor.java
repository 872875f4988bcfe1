package com.renmeno.android.lib.common;

import android.support.v7.Log2;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * Maintains information about the telephony state, including signal strength
 * and connectivity.
 *
 * @see AndroidDeviceInfo
 */
final class PhoneStateMonitor extends PhoneStateListener {
	private PhoneStateMonitor(final AndroidDeviceInfo client) {
		owner = client;
	}

	PhoneStateMonitor(final AndroidDeviceInfo client, final byte b) {
		this(client);
	}

	final AndroidDeviceInfo owner;

	@Override
	public final void onSignalStrengthsChanged(final SignalStrength strengthObj) {
		super.onSignalStrengthsChanged(strengthObj);

		if (strengthObj.isGsm()) {
			final int signalStrength = strengthObj.getGsmSignalStrength();
			if (signalStrength == 99) // unknown: no reading, the last one stays
				return;
			this.owner.signalStrength = (int) (100.0F * signalStrength / 31.0F);
			if (signalStrength < 0) {
				this.owner.dataState = signalStrength;
			} else
				this.owner.dataState = signalStrength * 2 - 113;
		} else if (strengthObj.getEvdoDbm() < 0)// CDMA / EVDO RSSI signal
												// strength
			this.owner.dataState = strengthObj.getEvdoDbm();
		else if (strengthObj.getCdmaDbm() < 0) // RSSI for CDMA only data
			this.owner.dataState = strengthObj.getCdmaDbm();
	}

	@Override
	public final void onCellLocationChanged(final CellLocation cLocation) {
		try {
			if (cLocation instanceof GsmCellLocation) {
				final GsmCellLocation gsmLocator = (GsmCellLocation)cLocation;
				if (gsmLocator.getCid() != -1)
					this.owner.lastCellId = gsmLocator.getCid();
				if (gsmLocator.getLac() != -1)
					this.owner.lastLac = gsmLocator.getLac();
			} else if (cLocation instanceof CdmaCellLocation) {
				final CdmaCellLocation cdmaLocator = (CdmaCellLocation)cLocation;
				if (cdmaLocator.getBaseStationId() != -1)
					this.owner.lastCellId = cdmaLocator.getBaseStationId();
			}
		} catch (final Exception e) {
		}

		try {
			this.owner.lastRssi = this.owner.getSignalLevel();
			this.owner.lastPsc = this.owner.getBatteryLevel();
		} catch (final Exception e) {
			Log2.error("getMCC / getMNC : ", e);
		}

		try {
			this.owner.cachedString = this.owner.getImei();
		} catch (final Exception e) {
			Log2.error("getNetworkType : ", e);
		}
	}
}
