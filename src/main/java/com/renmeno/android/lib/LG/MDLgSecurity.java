/*
 * Applies device restrictions on LG devices by forwarding each ASecurity setting to a gate service
 * call, and remembers the last requested value in a field. Most boolean setters send
 * conditionOr(value), an ASecurity method, rather than the raw value. Wifi, bluetooth and roaming
 * modes are sent only when no policy data exists or its condition is met, and mode 2 also runs the
 * base handling. applySecurity replays the stored values after the base class applies its own, so
 * each setter saves its argument before calling out.
 */
package com.renmeno.android.lib.LG;

import android.content.Context;
import android.os.RemoteException;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.APasswordPolicy;
import com.renmeno.android.lib.ASecurity;
import com.renmeno.android.lib.SdCardAdmin;

public class MDLgSecurity extends ASecurity {
	private LgGateServiceConnector gateService;
	/**
	 * The last values passed to the setters, which applySecurity sends again.
	 */
	private boolean tethering;
	private boolean factoryReset;
	private boolean sdcardEnabled;
	private boolean settingsEnabled;
	private boolean nonMarketApps;
	private boolean googlePlayEnabled;
	private boolean cellularData;
	private boolean usbDebug;
	private boolean usbMediaAccess;
	private boolean usbMassStorage;
	private boolean location;
	private boolean nfcEnabled;
	private boolean webBrowser;
	private boolean youtubeEnabled;

	public MDLgSecurity(Context context, APasswordPolicy item, SdCardAdmin p_edmAdapter, LgGateServiceConnector _gateService) {
		super(context, item, p_edmAdapter);
		gateService = _gateService;
	}

	@Override
	public final void setNfcEnabled(boolean enabled) {
	}

	@Override
	public final void setWifiMode(int wifi, String message) {
		// The mode is stored before any check so applySecurity can replay it. Any nonzero mode
		// allows wifi.
		super.wifiMode = wifi;
		if (policyData == null || conditionMet) {
            try {
                gateService.getGateService().setWifiAllowed(super.wifiMode != 0);
            } catch (Exception e) {
                Log2.error("MDSamsungSecurity.setWifi", e);
                super.setWifiMode(wifi, message);
            }
        }
		// Mode 2 also runs the base handling, whether or not the gate call was made.
		if (super.wifiMode == 2) {
			super.setWifiMode(wifi, message);
		}
	}

	@Override
	public final void setBluetoothMode(int bluetooth, String message) {
		try {
			super.bluetoothMode = bluetooth;
			// The gate call is skipped unless no policy data exists or its condition is met; the
			// stored mode is still kept for replay.
			if (policyData == null || conditionMet)
				gateService.getGateService().setBluetoothAllowed(super.bluetoothMode != 0);
			if (super.bluetoothMode == 2)
				super.setBluetoothMode(bluetooth, message);
		} catch (Exception e) {
			Log2.error("setBluetooth", e);
			// setBluetoothMode declares no checked exception, so the AppException leaves through
			// sneakyThrow. Callers still receive an AppException that the signature does not show.
			throw sneakyThrow(new AppException(e));
		}
	}

	@Override
	public final void setFactoryReset(boolean allowed) throws AppException {
		factoryReset = allowed;
        try {
            // Each setter from here on follows one pattern: store the argument, send conditionOr
            // of it through one gate service call (here setRecordCalls), and turn any failure into
            // AppException.
            gateService.getGateService().setRecordCalls(conditionOr(allowed));
        } catch (Exception e) {
            Log2.error("setFactoryReset", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setSdcard(boolean p_sdcardEnabled) throws AppException {
		sdcardEnabled = p_sdcardEnabled;
        try {
            gateService.getGateService().setNotify(conditionOr(p_sdcardEnabled));
        } catch (Exception e) {
            Log2.error("setSdcard", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setSettings(boolean p_settingsEnabled) throws AppException {
		settingsEnabled = p_settingsEnabled;
        try {
            gateService.getGateService().setMuted(conditionOr(p_settingsEnabled));
        } catch (Exception e) {
            Log2.error("setSettings", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setNonMarketApps(boolean p_nonMarketApps) throws AppException {
		nonMarketApps = p_nonMarketApps;
        try {
            gateService.getGateService().setVerbose(conditionOr(p_nonMarketApps));
        } catch (Exception e) {
            Log2.error("setNonMarketApps", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setGooglePlay(boolean p_googlePlayEnabled) throws AppException {
		googlePlayEnabled = p_googlePlayEnabled;
        try {
            gateService.getGateService().setSecure(conditionOr(p_googlePlayEnabled));
        } catch (Exception e) {
            Log2.error("setGooglePlay", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setTethering(boolean p_tethering) throws AppException {
		tethering = p_tethering;
        try {
            gateService.getGateService().setAutoAnswer(conditionOr(p_tethering));
        } catch (Exception e) {
            Log2.error("setTethering", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setCellularData(boolean p_cellularData) throws AppException {
		cellularData = p_cellularData;
        try {
            gateService.getGateService().setSilent(conditionOr(p_cellularData));
        } catch (Exception e) {
            Log2.error("setCellularData", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setUsbDebug(boolean p_usbDebug) throws AppException {
		usbDebug = p_usbDebug;
        try {
            gateService.getGateService().setBlocking(conditionOr(p_usbDebug));
        } catch (Exception e) {
            Log2.error("setUsbDebug", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setUsbMassStorage(boolean p_usbMassStorage) throws AppException {
		usbMassStorage = p_usbMassStorage;
        try {
            gateService.getGateService().setSyncEnabled(conditionOr(p_usbMassStorage));
        } catch (Exception e) {
            Log2.error("setUsbMassStorage", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setUsbMediaAccess(boolean p_usbMediaAccess) throws AppException {
		usbMediaAccess = p_usbMediaAccess;
        try {
            gateService.getGateService().setLogging(conditionOr(p_usbMediaAccess));
        } catch (Exception e) {
            Log2.error("setUsbMediaAccess", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setLocation(boolean p_location) throws AppException {
		location = p_location;
        try {
            gateService.getGateService().setPaused(conditionOr(p_location));
        } catch (Exception e) {
            Log2.error("setLocation", e);
            throw new AppException(e);
        }
	}

	@Override
	public final boolean getLocation() throws AppException {
        try {
            // Reads the state back from the gate service's isPaused, the same state setLocation
            // writes through setPaused.
            return gateService.getGateService().isPaused();
        } catch (Exception e) {
            Log2.error("getLocation", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setWebBrowser(boolean p_webBrowser) throws AppException {
		webBrowser = p_webBrowser;
        try {
            gateService.getGateService().setLocked(conditionOr(p_webBrowser));
        } catch (Exception e) {
            Log2.error("setWebBrowser", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setYoutube(boolean p_youtubeEnabled) throws AppException {
		youtubeEnabled = p_youtubeEnabled;
        try {
            gateService.getGateService().setBackground(conditionOr(p_youtubeEnabled));
        } catch (Exception e) {
            Log2.error("setYoutube", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void setRoamingMode(int roaming) throws AppException {
		super.roamingMode = roaming;
		// Roaming mode 0 sends false and any other mode sends true.
		if (policyData == null || conditionMet)
            try {
                gateService.getGateService().setWifiOnly(super.roamingMode != 0);
            } catch (RemoteException e) {
                Log2.error("setRoaming", e);
                throw new AppException(e);
            }
		if (super.roamingMode == 2)
			super.setRoamingMode(roaming);
	}

	@Override
	public final void setAirplaneAllowed(boolean allowed) throws AppException {
		airplaneAllowed = allowed;
		// Compares the wanted state with the one read back through isActive and calls setRetry
		// only when they differ, so every call costs one remote read.
		if (conditionOr(allowed) != isAirplaneAllowed()) {
            try {
                gateService.getGateService().setRetry(conditionOr(allowed));
            } catch (RemoteException e) {
                Log2.error("setAirplane", e);
                throw new AppException(e);
            }
        }
	}

	@Override
	public final boolean isAirplaneAllowed() throws AppException {
        try {
            return gateService.getGateService().isActive();
        } catch (RemoteException e) {
            Log2.error("getAirplane", e);
            throw new AppException(e);
        }
	}

	@Override
	public final void wipe() throws AppException {
		// The SD card is wiped before the full reset; if the SD wipe throws, resetAll is not
		// reached.
		gateService.wipeSdCard();
        try {
            gateService.getGateService().resetAll();
        } catch (Exception e) {
            Log2.error("wipe", e);
            throw new AppException(e);
        }
	}

	@Override
	public final int getSecurityFlags() {
		// Adds bits 0x100 and 0x200 to the flags the base class reports.
		return super.getSecurityFlags() | 0x100 | 0x200;
	}

	@Override
	protected final void applySecurity() {
		super.applySecurity();
		// The replay runs only when policy data is present. The first AppException stops the
		// remaining setters, including one that setBluetoothMode throws unchecked.
		if (policyData != null)
			try {
				setWifiMode(super.wifiMode, null);
				setBluetoothMode(super.bluetoothMode, null);
				setBluetoothMode(super.bluetoothMode, null);
				setFactoryReset(factoryReset);
				setSdcard(sdcardEnabled);
				setSettings(settingsEnabled);
				setNonMarketApps(nonMarketApps);
				setGooglePlay(googlePlayEnabled);
				setTethering(tethering);
				setCellularData(cellularData);
				setUsbDebug(usbDebug);
				setUsbMassStorage(usbMassStorage);
				setUsbMediaAccess(usbMediaAccess);
				setLocation(location);
				setNfcEnabled(nfcEnabled);
				setWebBrowser(webBrowser);
				setYoutube(youtubeEnabled);
			} catch (AppException e) {
				Log2.error("handleSecurityCondition", e);
			}
	}

	// rethrows a checked exception from a method that does not declare it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T a no-op at runtime, so the original throwable is thrown
		// unchanged. The method never returns; its RuntimeException return type only lets callers
		// write throw.
		throw (T) thrown;
	}
}
