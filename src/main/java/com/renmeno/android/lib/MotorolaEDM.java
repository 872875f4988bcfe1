package com.renmeno.android.lib;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.clientAPI.ProfileRecord;
import com.motorola.app.admin.DevicePolicyManagerExt;
import com.motorola.app.admin.EasConfig;
import com.motorola.app.admin.L2tpIpsecPskConfig;
import com.motorola.app.admin.PptpConfig;
import com.motorola.app.admin.VpnConfig;

import java.util.UUID;

/**
 * motorola extended device manager wrapper class
 */
@SuppressLint("NewApi")
public class MotorolaEDM extends BroadcastReceiver implements SdCardAdmin {
	/**
	 * motorola extended device policy manager	
	 */
	protected DevicePolicyManagerExt extendedPolicy;
	protected DevicePolicyManager devicePolicy;
	protected ComponentName adminComponent;
	protected Context context;
	
	/**
	 * initializes Motorola DevicePolicyManager extended class
	 * 
	 * @param context application context
	 */
	public MotorolaEDM (Context context, ComponentName devAdmin) {
		try {
			// initialize extended device policy manager
			extendedPolicy = new DevicePolicyManagerExt ();
			
			// get system policy manager instance
			this.context = context;
			devicePolicy = (DevicePolicyManager)this.context.getSystemService (Context.DEVICE_POLICY_SERVICE);
			adminComponent = devAdmin;
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
	
	/**
	 * invokes Motorola extended MDM API to add the email account
	 * 
	 * @param account instance of email account with email address, host/username
	 * password and account id
	 * @return instance of the account with email address, host/username
	 * password and account id
	 */
	public android.support.v7.ao provisionEmailAccount (android.support.v7.ao account) throws AppException {
		// device manager must be already registered
		if (!devicePolicy.isAdminActive (adminComponent)) throw new AppException("device manager not registered");
		
		// generate new id for new email account
		UUID acountId = UUID.randomUUID ();
		
		// add email account to policy manager
		EasConfig con = new EasConfig ();
		con.setConfigurationId (acountId);
		con.setEmailAddress (account.g);
		con.setHostServer (account.h);
		con.setUserName (account.d != null ? account.d : account.g);
		con.setPassword (account.e);
		con.setIsSsl (account.j);
		extendedPolicy.addEmailAccount (con, devicePolicy);

		// return email account instance
		account.a = acountId.toString ();
		return account;
	}
	
	/**
	 * delete email account configuration from extended MDM API
	 * 
	 * @param account instance of email account
	 */
	public final void removeEmailAccount (android.support.v7.ao account) throws AppException {
		// device policy must be already registered
		if (!devicePolicy.isAdminActive (adminComponent)) throw new AppException ("device manager not registered");		
		EasConfig con = new EasConfig ();
		con.setConfigurationId (UUID.fromString (account.a));
		extendedPolicy.removeEmailAccount (con, devicePolicy);
	}
	
	/**
	 * provisions VPN configuration on extended MDM API
	 * 
	 * @param profile VPN profile
	 * @return VPN profile instance
	 */
	public final ProfileRecord provisionVpn (ProfileRecord profile) throws AppException {
		// device policy must be already registered
		if (!devicePolicy.isAdminActive (adminComponent)) throw new AppException ("device manager not registered");
		VpnConfig domeCfg;
		
		// initialize extended MDM API VPN API based on VPN type	(1 = PPTP, 2 = L2TP)	
		if (profile.type == 1) {
			domeCfg = new PptpConfig ();
			((PptpConfig)domeCfg).setEncryptionEnabled (profile.encryptionEnabled);
		} else if (profile.type == 2) {
			domeCfg = new L2tpIpsecPskConfig ();
			if (profile.secret != null && profile.secret.length () > 0) {
				((L2tpIpsecPskConfig)domeCfg).setSecretString (profile.secret);
				((L2tpIpsecPskConfig)domeCfg).setSecretEnabled (true);
			} else {
				((L2tpIpsecPskConfig)domeCfg).setSecretEnabled (false);
			}
			((L2tpIpsecPskConfig)domeCfg).setPresharedKey (profile.presharedKey);
		} else throw new AppException ("unsupported VPN type");
		
		// generate a new id for this VPN profile
		profile.id = UUID.randomUUID ().toString ();

		// update domain with common config (id, gateway, name)
		domeCfg.setId (profile.id);
		domeCfg.setServer (profile.server);
		domeCfg.setName (profile.name);

		// configure this VPN profile on extended mDM
		extendedPolicy.configureVpn (domeCfg, devicePolicy);
		return profile;
	}
	
	/**
	 * queries extended MDM API for VPN config by id
	 * 
	 * @param profile VPN profile id
	 */
	public final void queryVpn (ProfileRecord profile) throws AppException {
		// device policy must be already registered
		if (!devicePolicy.isAdminActive (adminComponent)) throw new AppException ("device manager not registered");
		
		// query extended MDM API for VPN config with this id
		VpnConfig domeCfg = new PptpConfig ();
		domeCfg.setId (profile.id);
		extendedPolicy.getVpnById (domeCfg, devicePolicy);
	}
	
	/**
	 * deletes the VPN configuration with the profile's id from the extended MDM API
	 *
	 * @param profile VPN profile, as provisionVpn returned it
	 */
	public final void removeVpn (ProfileRecord profile) throws AppException {
		// device policy must be already registered
		if (!devicePolicy.isAdminActive (adminComponent)) throw new AppException ("device manager not registered");
		VpnConfig domeCfg = profile.type == 2 ? new L2tpIpsecPskConfig () : new PptpConfig ();
		domeCfg.setId (profile.id);
		extendedPolicy.deleteVpn (domeCfg, devicePolicy);
	}

	/**
	 * erase and format SD card
	 */
	public final void wipeSdCard () throws AppException {
		// device policy must be already registered
		if (!devicePolicy.isAdminActive (adminComponent)) throw new AppException ("device manager not registered");
		extendedPolicy.wipeSdCard (devicePolicy);
	}
	
	/**
	 * returns true if the Motorola extended DevicePolicyManager is initialized
	 */
	public final boolean isAvailable () {
		return extendedPolicy != null;
	}
	
	/**
	 * VPN setup status notification from extended
	 * device manager API
	 * 
	 * @param context receiver application context
	 * @param intent update intent containing error code
	 */
	@Override
	public void onReceive (Context context, Intent intent) {
        if (intent.getAction ().equals ("mot.app.admin.edm.ERROR_STATUS")) {
        	// get VPN arguments from intent extra	            
        	Bundle argsBundle = intent.getBundleExtra ("EXTRA_ARGS");
        	if (argsBundle != null) {
        		// determine VPN config type
        		String vpnType = argsBundle.getString ("VPN_TYPE");
        		VpnConfig domeCfg;
        		if (vpnType.equals (PptpConfig.PPTP_TYPE_TAG)) { domeCfg = new PptpConfig (); } 
        		else if (vpnType.equals (PptpConfig.L2TP_IPSEC_PSK_TYPE_TAG)) { domeCfg = new L2tpIpsecPskConfig (); } 
        		else {
    				Log2.error ("MotorolaEDM.onReceive invalide VPN_TYPE " + vpnType);
    				return;
        		}
        		
        		// delete VPN profile
        		domeCfg.setId (argsBundle.getString ("VPN_ID"));
        		extendedPolicy.deleteVpn (domeCfg, devicePolicy);
        	}

        	// get result error code
        	int errorCode = intent.getIntExtra ("error_code", 0);
        	Log2.error ("error code " + errorCode);
        }
    }
}
