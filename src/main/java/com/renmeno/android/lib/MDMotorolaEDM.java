package com.renmeno.android.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.Log2;
import android.support.v7.AppException;
import de.greenrobot.event.EventBus;

import com.renmeno.mdc.MDActivity.ShowProgress;
import com.motorola.app.admin.EasConfig;
import com.motorola.app.admin.L2tpIpsecPskConfig;
import com.motorola.app.admin.PptpConfig;
import com.motorola.app.admin.VpnConfig;

import java.util.UUID;

public class MDMotorolaEDM extends MotorolaEDM {
	private android.support.v7.ao account;
	private int errorCode;
	// set by the status broadcast, which may come before the wait for it
	private volatile boolean statusReceived;
	
	/**
	 * initializes Motorola DevicePolicyManager extended class
	 * 
	 * @param context
	 *            application context
	 * @param devAdmin
	 *            device admin component name
	 */
	public MDMotorolaEDM (Context context, ComponentName devAdmin) {
		super (context, devAdmin);
		IntentFilter filter = new IntentFilter();
		filter.addAction ("mot.app.admin.edm.ERROR_STATUS");
		this.context.registerReceiver (this, filter);
	}
	
	/**
	 * gets email account credentials from the user and invokes
	 * the extended MDM API to add the account
	 * 
	 * @param acc instance of email account with user email address
	 * @return instance of the account with email address, host/username
	 * password and account id
	 */
	@Override
	public final android.support.v7.ao provisionEmailAccount (android.support.v7.ao acc) throws AppException {
		// device policy must be already registered
		if (!devicePolicy.isAdminActive (adminComponent)) throw new AppException ("device manager not registered");
		
		// generate new id for new email account
		UUID acountId = UUID.randomUUID ();
		errorCode = 0;
		account = acc;
		do {			
			// get username, password, host server from the user
			account = (new MDGetCredentials()).requestCredentials (context, account, (errorCode != 0));
			
			// display progress bar
			showProgress ();
			
			// add email account to policy manager
			statusReceived = false;
			EasConfig con = new EasConfig ();
			con.setConfigurationId (acountId);
			con.setEmailAddress (account.g);
			con.setHostServer (account.h);
			con.setUserName (account.d != null ? account.d : account.g);
			con.setPassword (account.e);
			con.setIsSsl (account.j);
			extendedPolicy.addEmailAccount (con, devicePolicy);
	
			// wait for callback to update email account setup status
			synchronized (this) { 
				try { while (!statusReceived) wait (); }
				catch (InterruptedException e) {}
			}
			
			// hide progress bar
			hideProgress ();

		} while (errorCode != 0);
		
		// return email account instance
		account.a = acountId.toString ();
		return account;
	}
	
	/**
	 * email account setup status notification from extended
	 * device manager API.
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
    				Log2.error ("MDMotorolaEDM.onReceive invalide VPN_TYPE " + vpnType);
    				return;
        		}
        		
        		// delete VPN profile
        		domeCfg.setId (argsBundle.getString ("VPN_ID"));
        		extendedPolicy.deleteVpn (domeCfg, devicePolicy);
        	}

        	// get result error code
        	errorCode = intent.getIntExtra ("error_code", 0);
        	Log2.error ("error code " + errorCode);

			// notify that email account setup completed
			statusReceived = true;
			synchronized (this) { notify (); }
        }
    }
    
    /**
     * shows progress bar
     */
    private synchronized void showProgress () {
    	EventBus.getDefault().post (new ShowProgress (true));
    }
    
    /**
     * hides progress bar
     */
    private synchronized void hideProgress () {
    	EventBus.getDefault().post (new ShowProgress (false));
    }
}
