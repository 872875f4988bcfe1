/*
 * Applies device restrictions through the SAFE service reached via the shared
 * SafeServiceConnector, on top of the base ASecurity behaviour. Most boolean setters first store
 * the requested value in a field, then pass conditionOr of it to one service call, logging
 * failures and rethrowing them wrapped in AppException. applySecurity replays the stored modes and
 * flags through their setters after the base class applies its own settings, so those fields carry
 * the state between calls. Every service call goes through getService, which may block a thread
 * other than the main thread until the service connects.
 */
package com.renmeno.android.lib.SAFE;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.APasswordPolicy;
import com.renmeno.android.lib.ASecurity;
import com.renmeno.android.lib.SdCardAdmin;

/**
 * Samsung implementation of security controller. It has more security options, 
 * like: tethering, cellular data, etc
 * */
public class MDSamsungSecurity extends ASecurity {
	
	//MEMBERS
	private boolean webBrowserBlocked;
	private boolean youtubeBlocked;
	private boolean factoryResetBlocked;
	private boolean sdcardBlocked;
	private boolean settingsBlocked;
	private boolean nonMarketAppsBlocked;
	private boolean googlePlayBlocked;
	private boolean tetheringBlocked;
	private boolean cellularDataBlocked;
	private boolean usbDebugBlocked;
	private boolean usbMassStorageBlocked;
	private boolean usbMediaAccessBlocked;
	private boolean locationBlocked;
	private boolean emailForwardBlocked;
	
	/**
	 * Compared case-insensitively against each account type in setEmailForward.
	 */
	private final String exchangeAccountType = "com.android.exchange";
	
	/** samsung safe controller */
	private SafeServiceConnector safeServiceConnector;
	
	//============================== /CONSTRUCTOR ==============================
	public MDSamsungSecurity (Context context, APasswordPolicy passwordManager, SdCardAdmin edm, SafeServiceConnector safeServiceConnector) {
		super(context, passwordManager, edm);
		this.safeServiceConnector = safeServiceConnector;
	}
	
	//==============================  /SETTERS ==============================
		
	@Override
	public final void setWifiMode (int mode, String message) {
		// Stored before any service call, so applySecurity can replay it even if the call below
		// fails.
		wifiMode = mode;

		// The service is called only when no policy data is loaded or the condition is met;
		// otherwise only the field changes. Mode 0 disallows wifi and any other mode allows it,
		// e.g. 1 and 2 both pass true.
		if (policyData == null || conditionMet)
		{
			try {
				safeServiceConnector.getService().setWifiAllowed(wifiMode != 0);
			} catch (Exception ex) {
				Log2.error("MDSamsungSecurity.setWifi", ex);

				//fall back to the default wifi settings
				super.setWifiMode(mode, message);

			}

		}

		//policy 2 also applies the default controller
		if (wifiMode == 2) {

			super.setWifiMode(mode, message);
		}


	}

	@Override
	public final void setScreenLock (boolean mode, String password) throws AppException {
		try {
			// The field is set before the service call, so a failing call still leaves the new
			// value for the next applySecurity; the boolean setters below follow the same order.
			screenLocked = mode;				
			safeServiceConnector.getService().setAutoSync(conditionOr(mode));
		}
		catch (Exception ex) {
			Log2.error("setCamera", ex);
			throw new AppException(ex);
		}

	}
		
	@Override
	public final void setBluetoothMode (int mode, String message) {
		try {
			bluetoothMode = mode;
			
			// Same gate as in setWifiMode: no policy data, or the condition is met.
			if (policyData == null || conditionMet) {
				safeServiceConnector.getService().setBluetoothAllowed(bluetoothMode != 0);
			}
			
			if (bluetoothMode == 2) {
				// Mode 2 also runs the base implementation, even when the gate above skipped the
				// service call.
				super.setBluetoothMode(mode, message);
			}
		}
		catch (Exception ex) {
			Log2.error("setBluetooth", ex);
			// setBluetoothMode declares no checked exception, so the AppException leaves through
			// sneakyThrow as an unchecked throw; the throw keyword only satisfies the compiler,
			// since sneakyThrow never returns.
			throw sneakyThrow(new AppException(ex));
		}
	}
	 
	@Override
	public final void setFactoryReset (boolean b) throws AppException {
		try {
			factoryResetBlocked = b;				
			// The service receives conditionOr of the flag rather than the raw flag, while the
			// field keeps the raw value for replay.
			safeServiceConnector.getService().setSecure(conditionOr(b));			
		}
		catch (Exception ex) {
			Log2.error("setFactoryReset", ex);
			throw new AppException(ex);
		}
	}	
	
	@Override
	public final void setSdcard (boolean b) throws AppException {
		try {
			sdcardBlocked = b;				
			safeServiceConnector.getService().setDebug(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setSdcard", ex);
			throw new AppException(ex);
		}	
	}
	
	@Override
	public final void setSettings (boolean b) throws AppException {
		try {
			settingsBlocked = b;				
			safeServiceConnector.getService().setLogEnabled(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setSettings", ex);
			throw new AppException(ex);
		}
	}
	 
	@Override
	public final void setNonMarketApps (boolean b) throws AppException {
		try {
			nonMarketAppsBlocked = b;				
			safeServiceConnector.getService().setAlert(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setNonMarketApps", ex);
			throw new AppException(ex);
		}
	}	
	
	@Override
	public final void setGooglePlay (boolean b) throws AppException {
		try {
			googlePlayBlocked = b;				
			safeServiceConnector.getService().setStrict(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setGooglePlay", ex);
			throw new AppException(ex);
		}
	}	
	
	@Override
	public final void setTethering (boolean b) throws AppException {
		try {
			tetheringBlocked = b;				
			safeServiceConnector.getService().setBackup(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setTethering", ex);
			throw new AppException(ex);
		}
	}	
	
	@Override
	public final void setCellularData (boolean b) throws AppException {
		try {
			cellularDataBlocked = b;				
			safeServiceConnector.getService().setPush(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setCellularData", ex);
			throw new AppException(ex);
		}
	}		
	
	@Override
	public final void setUsbDebug (boolean b) throws AppException {
		try {
			usbDebugBlocked = b;				
			safeServiceConnector.getService().setVerify(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setUsbDebug", ex);
			throw new AppException(ex);
		}
	}	
	
	@Override
	public final void setUsbMassStorage (boolean b) throws AppException {
		try {
			usbMassStorageBlocked = b;				
			safeServiceConnector.getService().setCompress(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setUsbMassStorage", ex);
			throw new AppException(ex);
		}
	}	
	
	@Override
	public final void setUsbMediaAccess (boolean b) throws AppException {
		try {
			usbMediaAccessBlocked = b;				
			safeServiceConnector.getService().setRoaming(conditionOr(b));
		}
		catch (Exception ex) {
			Log2.error("setUsbMediaAccess", ex);
			throw new AppException(ex);
		}
	}	

	@Override
	public final void setLocation(boolean value) throws AppException {
		try {
			// GPS is switched off before the service call whenever conditionOr(value) is false;
			// conditionOr is then evaluated a second time for the call.
			locationBlocked = value;
			// disable location sharing if location is disabled
			if (!conditionOr(value))
				setGpsEnabled(false);
			safeServiceConnector.getService().setCache(conditionOr(value));
		} catch (Exception e) {
			Log2.error("setLocation", e);
			throw new AppException(e);
		}
	}

	@Override
	public final boolean getLocation() throws AppException {
		try {
			// Reads the value back from the service instead of returning the stored
			// locationBlocked field.
			return safeServiceConnector.getService().isCache();
		} catch (Exception e) {
			Log2.error("getLocation", e);
			throw new AppException(e);
		}
	}
	
	@Override
	public final void setEmailForward (boolean value) throws AppException {
		// Stored before the account loop, so the value is kept even when there are no exchange
		// accounts or a call fails.
		emailForwardBlocked = value;

		//set forward option for configured exchange accounts 
		AccountManager accountManager = AccountManager.get(context);

		// Only accounts whose type matches exchangeAccountType are sent to the service; with none,
		// the service is not called at all. The first failing account ends the loop, so later
		// accounts stay unchanged.
		for (Account account : accountManager.getAccounts()) {
			if (account.type.equalsIgnoreCase(exchangeAccountType)) {

				try {					
					safeServiceConnector.getService().setAccountOption(account.name, conditionOr(value));
				}
				catch (Exception ex) {
					Log2.error("setEmailForward", ex);
					throw new AppException(ex);
				}
			}
		}

	}
	
	@Override
	public final void setWebBrowser (boolean value) throws AppException {
		
		try {		
			webBrowserBlocked = value;
			safeServiceConnector.getService().setQuiet(conditionOr(value));			
		}
		catch (Exception ex) {
			Log2.error("setWebBrowser", ex);
			throw new AppException(ex);
		}	
	}
	
	@Override
	public final void setYoutube (boolean value) throws AppException {
		try {
			
			youtubeBlocked = value;
			safeServiceConnector.getService().setHidden(conditionOr(value));			
		}
		catch (Exception ex) {
			Log2.error("setYoutube", ex);
			throw new AppException(ex);
		}	
	}
	
	//==============================  /VENDOR SPECIFIC METHODS ==============================
	
	@Override
	public final void wipe() throws AppException {
		// The SD card wipe runs first and outside the try. If it throws AppException, reset() is never
		// called.
		safeServiceConnector.wipeSdCard();
		try {
			safeServiceConnector.getService().reset();
		}
		catch (Exception ex) {
			Log2.error("wipe", ex);
			throw new AppException(ex);
		}	
	}
	
	@Override
	public final int getSecurityFlags() {
		// Adds bit 0x100 to the base flags, e.g. base 0x3 becomes 0x103.
		return super.getSecurityFlags() | 0x100;
	}
	
	//==============================  /POLICY SETTERS ==============================
	@Override
	protected final void applySecurity() {	
		// Base settings go first; the stored values are replayed only when policyData is non-null.
		super.applySecurity();
		if (policyData != null) {
			try {
				// Null messages are passed; each mode and flag is reapplied exactly as last
				// stored.
				setWifiMode(wifiMode, null);
				setScreenLock(screenLocked, null);
				setBluetoothMode(bluetoothMode, null);
				setFactoryReset(factoryResetBlocked);
				setSdcard(sdcardBlocked);	
				setSettings(settingsBlocked);				
				setNonMarketApps(nonMarketAppsBlocked);
				setGooglePlay(googlePlayBlocked);
				setTethering(tetheringBlocked);
				setCellularData(cellularDataBlocked);
				setUsbDebug(usbDebugBlocked);
				setUsbMassStorage(usbMassStorageBlocked);
				setUsbMediaAccess(usbMediaAccessBlocked);
				setLocation(locationBlocked);
				setEmailForward(emailForwardBlocked);
				setWebBrowser(webBrowserBlocked);
				setYoutube(youtubeBlocked);	
			}
			catch (AppException ex) {
				// The first setter that throws stops the rest of the list. The AppException that
				// setBluetooth throws unchecked is caught here too.
				Log2.error("handleSecurityCondition", ex);
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged.
		throw (T) thrown;
	}
}
