package com.htc.mdm.storage;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * SD card usage rights per device admin component. Every member throws RuntimeException.
 */
public class MDMSDCardRestriction {
	
    public static final int USES_POLICY_LIMIT_DEVICE_FUNCTION = 21;	
    /**
     * The rights values for setSDCardRestricted: 1 enables the card, 0 disables it.
     */
    public static final int STATUS_ALLOW = 1;
    public static final int STATUS_DISABLE = 0;
	
    public MDMSDCardRestriction(Context context, DevicePolicyManager dpm) {
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Set SD card usage rights.
     * @param who Which {@link android.app.admin.DeviceAdminReceiver} this request is associated with.
     * @param rights flag value for disabling or enabling the SD card.
     */
    public void setSDCardRestricted(ComponentName who, int rights) {
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Get SD Card usage status.
     * @param who Which {@link android.app.admin.DeviceAdminReceiver} this request is associated with.
     * @return The SD card status code.
     */
     public int getSDCardRestrictedStatus(ComponentName who) {
        throw new RuntimeException("Stub!");
     	
     }

}
