package com.renmeno.android.lib;

import android.support.v7.mu;
import com.renmeno.android.lib.HTC.HtcEasAccountConfig;
import com.renmeno.android.lib.HTC.HtcVpnProfileHandler;
import com.renmeno.android.lib.HTC.MDHtcEDM;
import com.renmeno.android.lib.LG.LgGateServiceConnector;
import com.renmeno.android.lib.LG.MDLgEmailConfig;
import com.renmeno.android.lib.LG.MDLgSecurity;
import com.renmeno.android.lib.LG.MDLgVPNController;
import com.renmeno.android.lib.SAFE.MDSamsungSecurity;
import com.renmeno.android.lib.SAFE.SafeServiceConnector;
import com.renmeno.android.lib.SAFE.SamsungEmailConfig;
import com.renmeno.android.lib.SAFE.SamsungVpnController;
import com.renmeno.android.lib.Sony.MDSonySecurity;
import com.renmeno.android.lib.Sony.SonyAdmin;
import com.renmeno.android.lib.Sony.SonyEmailController;
import com.renmeno.android.lib.Sony.SonyVpnController;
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
import com.renmeno.android.lib.secureROM.ASecureRomSecurity;
import com.renmeno.android.lib.vpn.MotorolaVpnAdapter;
import com.renmeno.android.lib.vpn.VpnController;
import com.renmeno.clientAPI.AntiVirus;
import com.renmeno.clientAPI.AppManager;
import com.renmeno.clientAPI.ApplicationControl;
import com.renmeno.clientAPI.BrowserControl;
import com.renmeno.clientAPI.ContactService;
import com.renmeno.clientAPI.CryptoService;
import com.renmeno.clientAPI.DateService;
import com.renmeno.clientAPI.DeviceService;
import com.renmeno.clientAPI.DeviceState;
import com.renmeno.clientAPI.DigestService;
import com.renmeno.clientAPI.EmailConfig;
import com.renmeno.clientAPI.FileHandler;
import com.renmeno.clientAPI.HttpService;
import com.renmeno.clientAPI.MessagingObserver;
import com.renmeno.clientAPI.NetworkWatcher;
import com.renmeno.clientAPI.PasswordPolicy;
import com.renmeno.clientAPI.PlatformInfo;
import com.renmeno.clientAPI.PortForwarding;
import com.renmeno.clientAPI.ProgressReporter;
import com.renmeno.clientAPI.ReportHandler;
import com.renmeno.clientAPI.ScanStatus;
import com.renmeno.clientAPI.SecurityService;
import com.renmeno.clientAPI.SettingsService;
import com.renmeno.clientAPI.SipHandler;
import com.renmeno.clientAPI.StorageService;
import com.renmeno.clientAPI.TransferQueue;
import com.renmeno.android.lib.UpdateNotifier;
import com.renmeno.clientAPI.VpnControl;
import com.renmeno.clientAPI.WifiService;
import com.htc.support.HtcBuild;

/**
 * The parts of SecurityServiceFactory that wait for other parts of the app: the vendor
 * platforms (Samsung SAFE, LG, HTC, Sony, Motorola, secure ROM), e-mail and VPN, and the
 * services of the other parts (push, antivirus, app control, SIP, messaging, browser ...).
 * Kept here as the factory had them, out of the build until their classes compile; each part
 * moves its members back into SecurityServiceFactory (and declares its getter in ContactSource)
 * when it brings its classes in. Without them the factory takes the generic path.
 */
final class SecurityServiceFactoryParts {
	private boolean sipSupported = false;

	// samsung enterprise manager interface
	private SafeServiceConnector samsungManager;
	
	// LG gate service interface
	private LgGateServiceConnector lgManager;
	
	// Sony service interface
	private SonyAdmin sonyManager;

	// Htc service interface
	private MDHtcEDM htcManager;
	

	private SipHandler sipHandler;
	

	// state shared with the storage manager and the update notifier
	private mu stateHolder = new mu ((byte) 0);

	/** the constructor's vendor and SIP probes, to run after the admin component is known */
	private void probePlatforms () {
        // read SIP support flag and disable SIP
        try {
        	sipSupported = Boolean.parseBoolean (context.getResources ().getString (R.string.sip_support));
        } catch (Exception e) {}
        ASipBase.setCommunicatorEnabled (context, false);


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
		String sdkLevel = HtcBuild.getHtcSdkApiLevel ();
        if (sdkLevel != null) {
    		htcAdam = Float.parseFloat (sdkLevel) >= 5.0;
    		if (htcAdam) htcManager = new MDHtcEDM (this.context, adminComponent);
        }
	}


	/** getSecurity's vendor choice; null leaves the generic ASecurity */
	private SecurityService getVendorSecurity () {
		SecurityService service = null;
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



	@Override
	public final HttpService getHttpService () {
		return new PushHttpClient ();
	}


	@Override
	public final AppManager getAppManager () {
		return new AppProcessManager (context);
	}


	@Override
	public final StorageService getStorageService () {
		return new StorageManager (motorolaEdm, samsungManager, lgManager, sonyManager, htcManager, context, stateHolder);
	}


	@Override
	public final DeviceService getDeviceService () {
		return new ADeviceService (context);
	}


	@Override
	public final DigestService getDigestService () {
		return new Md5Util ();
	}


	@Override
	public final SettingsService getSettingsService () {
		return new ASettingsService (context, clientConfig);
	}


	@Override
	public final ContactService getContactService () {
		return new ContactManager (context);
	}


	@Override
	public final PlatformInfo getPlatformInfo () {
		return new APlatformInfo ();
	}
	

	@Override
	public final DateService getDateService () {
		return new DateFormatter ();
	}


	@Override
	public final EmailConfig getEmailConfig () {
		EmailConfig service = null;

		// SAFE Exchange service
		if (hasSafeService ()) {
			service = new SamsungEmailConfig (context, motorolaEdm, samsungManager);
		
		// LG API
		} else if (hasLgService ()) {
			service = new MDLgEmailConfig (context, lgManager);

		// Sony Exchange service
		} else if (sonyManager != null && sonyManager.getApiVersion () >= 4) {
			service = new SonyEmailController (context, motorolaEdm, sonyManager);

		// HTC API
		} else if (hasHtcService ()) {
			service = new HtcEasAccountConfig (context, motorolaEdm, htcManager);
			
		// standard Android API
		} else {
			service = new ExchangeAccountManager (context, motorolaEdm);
		}
		return service;
	}
	

	@Override
	public final DeviceState getDeviceState () {
		boolean forcePushOwn = false;
		try {
			forcePushOwn = Boolean.parseBoolean (this.context.getResources ().getString (R.string.force_ct_push));
		} catch (Exception e) {}
		DeviceState state = null;
		if (ACTPushNotification.hasMarketApp (context) && ACTPushNotification.hasGoogleAccount (context) && !forcePushOwn) {
			state = new LocationReporter (context);
		} else {
	        String regUrl = this.context.getResources ().getString (R.string.push_register_url);
	        String tcpUrl = this.context.getResources ().getString (R.string.push_tcp_url);
	        int port = Integer.parseInt (this.context.getResources ().getString (R.string.push_tcp_port));
	        String api = "YOUR_PUSH_APP_ID";
			ACTPushNotification ctp = new ACTPushNotification (this.context, regUrl, tcpUrl, port, api);
			if (secureRomManager != null) {
				ctp.setListener (new GateRequest (this));
			}
			
			state = ctp;
		}
		return state;
	}
	

	@Override
	public final ApplicationControl getApplicationControl () {
		return new AApplicationControl (context, samsungManager, lgManager, secureRomManager, sonyManager);
	}


	@Override
	public final ScanStatus getScanStatus () {
		return new AppScanStatus (context);
	}


	@Override
	public final WifiService getWifiService () {
		return new WifiNetworkManager (context);
	}


	@Override
	public final VpnControl getVpnControl () {
		VpnControl service = null;

		// Motorola Extended API
		if (motorolaEdm != null && isMotorolaAvailable ()) {
			service = new MotorolaVpnAdapter (motorolaEdm);
			
		// SAFE API for Samsung platform
		} else if (hasSafeService ()) {
			service = new SamsungVpnController (samsungManager);

		// LG API
		} else if (hasLgService ()) {
			service = new MDLgVPNController (lgManager);
			
		// Sony Android API
		} else if (sonyManager != null && sonyManager.getApiVersion () >= 4) {

			// VPN controller for Sony Android device
			service = new SonyVpnController (context, sonyManager);

		// HTC API
		} else if (hasHtcService ()) {
			service = new HtcVpnProfileHandler (htcManager);
			
		// no VPN controller on API level 14 and above
		} else if (android.os.Build.VERSION.SDK_INT >= 14) {
			service = null;

		// standard Android API
		} else {
			service = new VpnController (context);
		}

		return service;
	}


	@Override
	public final BrowserControl getBrowserControl () {
		return new BrowserBlocker (context, clientConfig);
	}


	@Override
	public final CryptoService getCryptoService () {
		return new CryptoHelper ();
	}


	@Override
	public final FileHandler getFileHandler () {
		return new EncryptedFileHandler ();
	}


	@Override
	public final ProgressReporter getProgressReporter () {
		return new ProgressListener (context.getApplicationContext ());
	}


	@Override
	public final MessagingObserver getMessagingObserver () {
		return new AMessagingObserver (context);
	}
	

	@SuppressLint("NewApi")
	@Override
	public final SipHandler getSipHandler () {
		// SIP handler
		if (sipSupported && sipHandler == null) sipHandler = new ASipHandler (context);
		return sipHandler;
	}


	@Override
	public final TransferQueue getTransferQueue () {
		return new HomeScreenManager (context);
	}


	@Override
	public final PortForwarding getPortForwarding () {
		return new PortForwardFactory ();
	}	


	@Override
	public final AntiVirus getAntiVirus () {
		return new MDAntiVirus (context, context.getResources ().getString (R.string.antivirus_server),
			context.getResources ().getString (R.string.customer), context.getResources ().getString (R.string.hmac_key));
	}


	@Override
	public final ReportHandler getReportHandler () {
		return new ReportListener ();
	}


	/**
	 * checks if the given package is installed
	 * 
	 * @param ctx application context
	 * @param pkg application package name
	 * @return true if the package is installed
	 */
	public static boolean isPackageInstalled (Context ctx, String pkg) {
		// create package info
		AppInfo app = new AppInfo ();
		app.id = pkg;
		
		boolean isInstalled = false;
		try {
			AppProcessManager apm = new AppProcessManager (ctx);
			isInstalled = apm.isInstalled (app);
		} catch (AppException e) { e.printStackTrace (); }
		return isInstalled;
	}
	

}
