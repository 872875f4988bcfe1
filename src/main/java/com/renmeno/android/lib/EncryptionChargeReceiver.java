package com.renmeno.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.AppException;

/**
 * Receives battery status broadcasts
 */
final class EncryptionChargeReceiver extends BroadcastReceiver {
	
	/**
	 * policy instance for checking encryption status
	 */
	final APasswordPolicy policy;
	
	/**
	 * Instantiate a new EncryptionChargeReceiver to receive battery status
	 * broadcasts and trigger encryption if both conditions are met:
	 * 1) device is charged above 80% 2) charging process is started (plugged or USB)	 
	 * 
	 * @param encryptPolicy encryption policy instance
	 */
	EncryptionChargeReceiver (final APasswordPolicy encryptPolicy) { super (); this.policy = encryptPolicy; }

	/**
	 * Receives battery status broadcasts
	 * and triggers encryption if both conditions are met:
	 * 1) device is charged above 80% 2) charging process is started (plugged or USB)
	 * 
	 * @param context receiver context
	 * @param intent broadcast intent containing battery level and
	 * charging status
	 */
	@Override
	public final void onReceive (Context context, Intent intent) {
		int battLevel = intent.getIntExtra (BatteryManager.EXTRA_LEVEL, 0);
		int plugged = intent.getIntExtra (BatteryManager.EXTRA_PLUGGED, 0);
		
		// disable receiver or trigger encryption if device is plugged and battery level is > 80%
		if (policy.isStorageEncryptionInactive ()) {
			try {
				// unregister storage receiver
				policy.context.unregisterReceiver (policy.storageReceiver);
			} catch (Exception e) { e.printStackTrace (); }
	    	
    	} else if (plugged > 0 && battLevel > 80) {
	    	
    		// samsung platform - trigger disk encryption API
    		if (policy.safeManager != null) {
    			try {
    				policy.safeManager.startDiskEncryption ();
    			} catch (AppException e) {}
    		
    		// other platform API
    		} else {
    			policy.devicePolicyManager.setStorageEncryption (policy.adminComponent, true);
    		}
    		
    		// show encryption progress screen manually
    		Intent encryption = new Intent ("android.app.action.START_ENCRYPTION");
    		encryption.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
    		policy.context.startActivity (encryption);
    	}
	}
}
