package com.renmeno.android.lib;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.AppInfo;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.HTC.MDHtcEDM;
import com.renmeno.android.lib.LG.LgGateServiceConnector;
import com.renmeno.android.lib.LG.MDLgSecurity;
import com.renmeno.android.lib.SAFE.MDSamsungSecurity;
import com.renmeno.android.lib.SAFE.SafeServiceConnector;
import com.renmeno.android.lib.Sony.MDSonySecurity;
import com.renmeno.android.lib.Sony.SonyAdmin;
import com.renmeno.android.lib.secureROM.ASecureRomSecurity;
import com.renmeno.android.lib.secureROM.RenmenoHelper;
import com.renmeno.android.lib.common.ALocation;
import com.renmeno.android.lib.common.AndroidDeviceInfo;
import com.renmeno.android.lib.secureROM.RenmenoHelper;
import com.renmeno.android.lib.common.XmlParser;
import com.renmeno.android.lib.common.ACTPushNotification;
import com.renmeno.android.lib.common.ADeviceService;
import com.renmeno.android.lib.common.APlatformInfo;
import com.renmeno.android.lib.common.ASettingsService;
import com.renmeno.android.lib.common.AppProcessManager;
import com.renmeno.android.lib.common.ContactManager;
import com.renmeno.android.lib.common.CryptoHelper;
import com.renmeno.android.lib.common.DateFormatter;
import com.renmeno.android.lib.common.Md5Util;
import com.renmeno.android.lib.common.PushHttpClient;
import com.renmeno.clientAPI.AppManager;
import com.renmeno.clientAPI.AppSettings;
import com.renmeno.clientAPI.CellMonitor;
import com.renmeno.clientAPI.ContactSource;
import com.renmeno.clientAPI.Launcher;
import com.renmeno.clientAPI.LifecycleHandle;
import com.renmeno.clientAPI.LocationService;
import com.renmeno.clientAPI.NetworkState;
import com.renmeno.clientAPI.PushTransport;
import com.renmeno.clientAPI.SecurityControl;
import com.renmeno.clientAPI.SettingsStore;
import com.renmeno.clientAPI.SipHandler;
import com.renmeno.clientAPI.TransferQueue;
import com.renmeno.clientAPI.StreamAdapter;
import com.renmeno.clientAPI.XmlWriter;
import com.renmeno.android.lib.vpn.MotorolaVpnAdapter;
import com.renmeno.android.lib.SAFE.SamsungEmailConfig;
import com.renmeno.android.lib.SAFE.SamsungVpnController;
import com.renmeno.android.lib.LG.MDLgEmailConfig;
import com.renmeno.android.lib.LG.MDLgVPNController;
import com.renmeno.android.lib.Sony.SonyEmailController;
import com.renmeno.android.lib.Sony.SonyVpnController;
import com.renmeno.android.lib.HTC.HtcEasAccountConfig;
import com.renmeno.android.lib.HTC.HtcVpnProfileHandler;
import com.renmeno.android.lib.vpn.VpnController;
import com.renmeno.android.lib.vpn.VpnControllerBase;
import com.renmeno.clientAPI.XmlTextReader;
import com.renmeno.mdc.tatamdm.R;
import com.htc.support.HtcBuild;

import android.support.v7.DownloadQueue;

import java.lang.reflect.Method;

/**
 * returns an instance of the platform-specific
 * service interface.
 */
public final class SecurityServiceFactory implements ContactSource {
	// motorola enterprise MDM API
	private SdCardAdmin motorolaEdm;

	// secure rom service helper
	private RenmenoHelper secureRomManager;

	// password policy manager
	private APasswordPolicy passwordPolicy;

	Context context;
	private ComponentName adminComponent;
	
	// config store access
	private SettingsStore clientConfig;

	// the one security object of the app, made on first use
	private SecurityControl deviceSecurity;

	// samsung enterprise manager interface
	private SafeServiceConnector samsungManager;
	
	// LG gate service interface
	private LgGateServiceConnector lgManager;
	
	// Sony service interface
	private SonyAdmin sonyManager;

	// Htc service interface
	private MDHtcEDM htcManager;

	private boolean sipSupported = false;

	private SipHandler sipHandler;

	// state shared with the storage manager and the update notifier
	private DownloadQueue stateHolder = new DownloadQueue ((byte) 0);

	public SecurityServiceFactory (Context context, SettingsStore config) {
		// assign app context to local context
		this.context = context;
		this.clientConfig = config;
		
		// get device admin component name
		adminComponent = new ComponentName (this.context, DeviceAdmin.class);

        // read SIP support flag and disable SIP
        try {
        	sipSupported = Boolean.parseBoolean (context.getResources ().getString (R.string.sip_support));
        } catch (Exception e) {}
        ASipBase.setCommunicatorEnabled (context, false);

		// initialize secure ROM service helper
		if (this.context.getSystemService ("renmeno") != null) {
			secureRomManager = new RenmenoHelper (this.context);
		}
		
		// initialize password policy if supported
		try {
			if (Build.VERSION.SDK_INT >= 8) {
				passwordPolicy = new APasswordPolicy (this.context, adminComponent);
	        }
		} catch (Exception e) {
			Log2.error ("Unable to init password policy");
		}

        // Motorola platform - initialize extended device manager
		if (isClassPresent ("com.motorola.app.admin.DevicePolicyManagerExt")) {
            motorolaEdm = new MDMotorolaEDM (this.context, adminComponent);			
		}

		// LG platform - initialize gate service connector
		if (isLgPlatform (this.context) && isPackageInstalled (this.context, "com.renmeno.gateservice")) {
			lgManager = new LgGateServiceConnector (this.context);
		}

		// Samsung platform - initialize SAFE admin
		if (isSamsungPlatform (this.context) && isPackageInstalled (this.context, "com.renmeno.safeservice")) {
			samsungManager = new SafeServiceConnector (this.context);
		}
		
		// Sony service interface
		if (isClassPresent ("com.sonymobile.enterprise.DevicePolicies")) {
			// detect the API version from the methods available
			int apiVersion = 2;
	    	try {
				Class sonyAdmin = Class.forName ("com.sonymobile.enterprise.DevicePolicies");
				Method methods[] = sonyAdmin.getMethods ();
			
				for (int i = 0; i < methods.length; ++i) {
					String methodName = methods[i].getName ();
					if (methodName.equalsIgnoreCase ("installPackage") && apiVersion < 7) apiVersion = 7;
					if (methodName.equalsIgnoreCase ("getPacketFilterRules") && apiVersion < 6) apiVersion = 6;
					if (methodName.equalsIgnoreCase ("getRoamingDataLimit") && apiVersion < 5) apiVersion = 5;
					if (methodName.equalsIgnoreCase ("isDataRoamingDisabled") && apiVersion < 4) apiVersion = 4;
					if (methodName.equalsIgnoreCase ("isApplicationDisabled") && apiVersion < 3) apiVersion = 3;
			    }
			} catch (ClassNotFoundException e) {}

			// create instance of sony service interface
			sonyManager = new SonyAdmin (this.context, adminComponent, apiVersion);
		}

		// Htc platform - initialize extended device manager
		boolean htcAdam = false;
		String sdkLevel = isClassPresent ("com.htc.support.HtcBuild") ? HtcBuild.getHtcSdkApiLevel () : null;
        if (sdkLevel != null) {
    		htcAdam = Float.parseFloat (sdkLevel) >= 5.0;
    		if (htcAdam) htcManager = new MDHtcEDM (this.context, adminComponent);
        }
		// the HTC API wipes the SD cards along with the device
		if (motorolaEdm == null) motorolaEdm = htcManager;

		if (passwordPolicy != null) {
			// the Samsung companion service encrypts the disk itself
			passwordPolicy.safeManager = samsungManager;
			// Sony and HTC encrypt the SD card along with the device
			if (samsungManager == null && (sonyManager != null || htcManager != null))
				passwordPolicy.safeManager = getStorageService ();
		}
	}
	
	/**
	 * returns device admin security device and password policy
	 */
	@Override
	public final SecurityControl getSecurity () {
		SecurityControl service = null;

		// Samsung SAFE API
		if (hasSafeService ()) {
			service = new MDSamsungSecurity (context, passwordPolicy, motorolaEdm, samsungManager);

		// LG GateService / LG Smart Device API
		} else if (hasLgService ()) {
			service = new MDLgSecurity (context, passwordPolicy, motorolaEdm, lgManager);

		// Secure-ROM API
		} else if (isSecureRomAvailable ()) {
			service = new ASecureRomSecurity (context, passwordPolicy, motorolaEdm, secureRomManager);
			
		// Sony Administrator API
		} else if (sonyManager != null) {
			service = new MDSonySecurity (context, passwordPolicy, motorolaEdm, sonyManager);

		// Motorola Extended API and standard device policy manager
		} else {
			service = new ASecurity (context, passwordPolicy, motorolaEdm);
		}
		return service;
	}

	private boolean hasSafeService () {
		return samsungManager != null;
	}
	
	private boolean hasLgService () {
		return lgManager != null;
	}
	
	private boolean hasHtcService () {
		return htcManager != null;
	}

	/** the Samsung companion service, or null on other devices (the installer installs through it) */
	public final SafeServiceConnector getSamsungManager () {
		return samsungManager;
	}

	/** the LG companion service, or null on other devices */
	public final LgGateServiceConnector getLgManager () {
		return lgManager;
	}

	/** the secure ROM's service, or null on other devices (per-app permissions, install state) */
	public final RenmenoHelper getSecureRomManager () {
		return secureRomManager;
	}

	/** the HTC device-management API, or null on other devices */
	public final MDHtcEDM getHtcManager () {
		return htcManager;
	}

	/** the Sony enterprise API, or null on other devices */
	public final SonyAdmin getSonyManager () {
		return sonyManager;
	}

	/**
	 * registers the enabled device admin with the vendor's companion service (Samsung, LG), off
	 * the caller's thread since the connector waits for its binding
	 */
	private void registerVendorAdmin () {
		if (samsungManager == null && lgManager == null) return;
		final String admin = adminComponent.flattenToString ();
		new Thread ("VendorAdminRegistration") {
			@Override
			public void run () {
				if (samsungManager != null) samsungManager.registerAdmin (admin);
				if (lgManager != null) lgManager.registerAdmin (admin);
			}
		}.start ();
	}
	
    /**
     * returns enterprise password policies
     */
	@Override
	public final APasswordPolicy getPasswordPolicy () {
		return passwordPolicy;
	}

	/**
	 * the security object the app keeps (restrictions, lock, wipe): one instance, so that its
	 * receiver and its rules exist once
	 */
	public final synchronized SecurityControl getDeviceSecurity () {
		if (deviceSecurity == null) deviceSecurity = getSecurity ();
		return deviceSecurity;
	}

	/**
	 * told by the device admin receiver when the admin was enabled or disabled: an enabled
	 * admin gets the stored password policy applied; for a disabled one the password policy
	 * hears the receiver's broadcast and opens the main screen's notice, which asks for it again
	 */
	public final void setAdminEnabled (boolean enabled) {
		if (enabled) registerVendorAdmin ();
		if (passwordPolicy == null) return;
		if (enabled) passwordPolicy.applyPolicy (passwordPolicy.getPolicy ());
	}

	public final ComponentName getAdminComponent () {
		return adminComponent;
	}

	public final boolean isSecureRomAvailable () {
		return secureRomManager != null;
	}
	
	public final boolean isMotorolaAvailable () {
		return motorolaEdm != null ? motorolaEdm.isAvailable () : false;
	}
	
	@Override
	public final NetworkState getNetworkState () {
		return new AndroidDeviceInfo (context, true);
	}

	@Override
	public final Launcher getLauncher () {
		return new ALauncher (context);
	}

	@Override
	public final XmlTextReader getXmlReader () {
		return new XmlParser ();
	}

	@Override
	public final LocationService getLocationService () {
		return new ALocation (context);
	}

	@Override
	public final AppSettings getAppSettings () {
		return new AppSettingsStore (context);
	}

	@Override
	public final LifecycleHandle getLifecycleHandle () {
		return new PinCodeNotifier (context);
	}

	@Override
	public final CellMonitor getNetworkWatcher () {
		return new NetworkMonitor (context, secureRomManager);
	}

	@Override
	public final PushHttpClient getHttpService () {
		return new PushHttpClient ();
	}


	@Override
	public final AppManager getAppManager () {
		return new AppProcessManager (context);
	}


	@Override
	public final StorageManager getStorageService () {
		return new StorageManager (motorolaEdm, samsungManager, lgManager, sonyManager, htcManager, context, stateHolder);
	}


	@Override
	public final ADeviceService getDeviceService () {
		return new ADeviceService (context);
	}


	@Override
	public final Md5Util getDigestService () {
		return new Md5Util ();
	}


	@Override
	public final ASettingsService getSettingsService () {
		return new ASettingsService (context, clientConfig);
	}


	@Override
	public final ContactManager getContactService () {
		return new ContactManager (context);
	}


	@Override
	public final APlatformInfo getPlatformInfo () {
		return new APlatformInfo ();
	}
	

	@Override
	public final DateFormatter getDateService () {
		return new DateFormatter ();
	}


	@Override
	public final PushTransport getDeviceState () {
		boolean forcePushOwn = false;
		try {
			forcePushOwn = Boolean.parseBoolean (this.context.getResources ().getString (R.string.force_ct_push));
		} catch (Exception e) {}
		PushTransport state = null;
		if (ACTPushNotification.hasMarketApp (context) && ACTPushNotification.hasGoogleAccount (context) && !forcePushOwn) {
			state = new LocationReporter (context);
		} else {
	        String regUrl = this.context.getResources ().getString (R.string.push_register_url);
	        String tcpUrl = this.context.getResources ().getString (R.string.push_tcp_url);
	        int port = Integer.parseInt (this.context.getResources ().getString (R.string.push_tcp_port));
	        String api = this.context.getResources ().getString (R.string.push_app_id);
			ACTPushNotification ctp = new ACTPushNotification (this.context, regUrl, tcpUrl, port, api);
			if (secureRomManager != null) {
				ctp.setListener (new GateRequest (this));
			}
			
			state = ctp;
		}
		return state;
	}
	

	@Override
	public final com.renmeno.android.lib.AppManager getApplicationControl () {
		return new com.renmeno.android.lib.AppManager (context, samsungManager, lgManager, secureRomManager, sonyManager);
	}


	@Override
	public final AppScanStatus getScanStatus () {
		return new AppScanStatus (context);
	}


	@Override
	public final WifiNetworkManager getWifiService () {
		return new WifiNetworkManager (context);
	}


	@Override
	public final BrowserBlocker getBrowserControl () {
		return new BrowserBlocker (context, clientConfig);
	}


	@Override
	public final CryptoHelper getCryptoService () {
		return new CryptoHelper ();
	}


	@Override
	public final EncryptedFileHandler getFileHandler () {
		return new EncryptedFileHandler ();
	}


	@Override
	public final ProgressListener getProgressReporter () {
		return new ProgressListener (context.getApplicationContext ());
	}


	@Override
	public final AMessagingObserver getMessagingObserver () {
		return new AMessagingObserver (context);
	}
	

	@SuppressLint("NewApi")
	@Override
	public final synchronized SipHandler getSipHandler () {
		// SIP handler
		if (sipSupported && sipHandler == null) sipHandler = new ASipHandler (context);
		return sipHandler;
	}


	@Override
	public final TransferQueue getTransferQueue () {
		return new HomeScreenManager (context);
	}


	@Override
	public final PortForwardFactory getPortForwarding () {
		return new PortForwardFactory ();
	}	


	@Override
	public final MDAntiVirus getAntiVirus () {
		return new MDAntiVirus (context, context.getResources ().getString (R.string.antivirus_server),
			context.getResources ().getString (R.string.customer), context.getResources ().getString (R.string.hmac_key));
	}


	@Override
	public final ReportListener getReportHandler () {
		return new ReportListener ();
	}

	// VPN and e-mail: the device's controller for each, chosen by platform (generic: the system's)

	// the VPN controller the app keeps, made on first use (it registers a receiver)
	private XmlWriter vpnControl;

	@Override
	public final synchronized XmlWriter getVpnControl () {
		if (vpnControl != null) return vpnControl;
		// Motorola Extended API
		if (motorolaEdm instanceof MotorolaEDM && isMotorolaAvailable ()) {
			vpnControl = new MotorolaVpnAdapter ((MotorolaEDM) motorolaEdm);
		// SAFE API for Samsung platform
		} else if (hasSafeService ()) {
			vpnControl = new SamsungVpnController (samsungManager);
		// LG API
		} else if (hasLgService ()) {
			vpnControl = new MDLgVPNController (lgManager);
		// Sony Android API
		} else if (sonyManager != null && sonyManager.getApiVersion () >= 4) {
			vpnControl = new SonyVpnController (context, sonyManager);
		// HTC API
		} else if (hasHtcService ()) {
			vpnControl = new HtcVpnProfileHandler (htcManager);
		// no VPN controller on API level 14 and above
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			vpnControl = null;
		// standard Android API
		} else {
			vpnControl = new VpnController (context);
		}
		return vpnControl;
	}

	/** true unless the app's own VPN screen manages the profiles (old Android without a vendor API) */
	public final boolean hasNativeVpn () {
		return !(getVpnControl () instanceof VpnControllerBase);
	}

	@Override
	public final StreamAdapter getEmailConfig () {
		MotorolaEDM edm = motorolaEdm instanceof MotorolaEDM ? (MotorolaEDM) motorolaEdm : null;
		// SAFE Exchange service
		if (hasSafeService ())
			return new SamsungEmailConfig (context, edm, samsungManager);
		// LG API
		if (hasLgService ())
			return new MDLgEmailConfig (context, lgManager);
		// Sony Exchange service
		if (sonyManager != null && sonyManager.getApiVersion () >= 4)
			return new SonyEmailController (context, edm, sonyManager);
		// HTC API
		if (hasHtcService ())
			return new HtcEasAccountConfig (context, edm, htcManager);
		// standard Android API, with the Motorola extended API when present
		return new ExchangeAccountManager (context, edm);
	}

	/**
	 * detects if the platform is Samsung by examining
	 * the system package signature
	 * 
	 * @param ctx application context
	 * @returns true if Samsung platform
	 */
	public static boolean isSamsungPlatform (Context ctx) {
		return getSignatureHash (ctx, "android") == -1283921572;
	}
	
	/**
	 * detects if the platform is LG by examining
	 * the system package signature
	 * 
	 * @param ctx application context
	 * @returns true if LG platform
	 */
	public static boolean isLgPlatform (Context ctx) {
		return getSignatureHash (ctx, "android") == -1160602166;
	}
	
	/**
	 * calculates signature hash for the given package
	 * 
	 * @param ctx application context
	 * @param pkgName system package name
	 * @return signature hash
	 */
	public static int getSignatureHash (Context ctx, String pkgName) {
		int signatureHash = 0;
		
		PackageManager pm = ctx.getPackageManager ();
		try {
			// get package info with signature
			PackageInfo pkgInfo = pm.getPackageInfo (pkgName, PackageManager.GET_SIGNATURES);
			if (pkgInfo != null && pkgInfo.signatures.length > 0) {
				// extract signature hash
				signatureHash = pkgInfo.signatures[0].hashCode ();
			}
		} catch (Exception e) {}

		return signatureHash;
	}
	
	/**
	 * checks if the given package is installed
	 * 
	 * @param ctx application context
	 * @param pkg application package name
	 * @return true if the package is installed
	 */
	public static boolean isPackageInstalled (Context ctx, String pkg) {
		try {
			return ctx.getPackageManager ().getPackageInfo (pkg, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * detects if the given class is supported on the current platform
	 * 
	 * @param className class name to query for
	 * @return true if the requested class exists
	 */
	private static boolean isClassPresent (String className) {
		boolean isPresent;
		
		try {
			Class.forName (className);
			isPresent = true;
			isPresent = isOnDevice (className);
		} catch (ClassNotFoundException e) { isPresent = false; }
		return isPresent;
	}

	/**
	 * a vendor class compiled in as a stand-in (stubs/) tells by its static field onDevice whether
	 * the device of this run has it; a device's own class has no such field
	 */
	private static boolean isOnDevice (String className) {
		try {
			return Class.forName (className).getField ("onDevice").getBoolean (null);
		} catch (Exception e) {
			return true;
		}
	}

	public final UpdateNotifier getUpdateNotifier () {
		UpdateNotifier updater = null;

		// update notifier only for secure ROM platform
		if (secureRomManager != null) {
			updater = new UpdateNotifier (context, secureRomManager, stateHolder);
		}
		return updater;
	}
}
