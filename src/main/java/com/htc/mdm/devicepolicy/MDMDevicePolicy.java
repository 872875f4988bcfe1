package com.htc.mdm.devicepolicy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Allows or disables device admin components. Every member throws RuntimeException.
 */
public class MDMDevicePolicy {
	
    public static final int USES_POLICY_LIMIT_DEVICE_FUNCTION = 21;	
    /**
     * The rights values for setDeviceAdminRestricted: 1 allows, 0 disables, as in the Wi-Fi and SD
     * card classes.
     */
    public static final int STATUS_ALLOW = 1;
    public static final int STATUS_DISABLE = 0;
		
    public MDMDevicePolicy(Context context, DevicePolicyManager dpm) {
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Enable or disable device admin components.
     *
     * @param who The name of the administration component.
     * @param rights The value of rights.
     */
    public void setDeviceAdminRestricted(ComponentName who, int rights) {    	
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Gets the device admin usage status.
     *
     * @param who The name of the administration component.
     * @return The device admin status code.
     */
    public int getDeviceAdminRestrictedStatus(ComponentName who) {
        throw new RuntimeException("Stub!"); 	
    }
}
