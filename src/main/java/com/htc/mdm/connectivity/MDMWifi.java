package com.htc.mdm.connectivity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Wi-Fi usage rights per device admin component. Only STATUS_DISABLE 0 and STATUS_ALLOW 1 exist
 * here, with no hands-free state. Every member throws RuntimeException.
 */
public class MDMWifi {
	
    public static final int USES_POLICY_LIMIT_DEVICE_FUNCTION = 21;	
    /**
     * Constant value to enable WIFI function.
     * The value is 1.
     */
    public static final int STATUS_ALLOW = 1;
    /**
     * Constant value to disable WIFI function.
     * The value is 0.
     */
    public static final int STATUS_DISABLE = 0;
	
	public MDMWifi(Context context, DevicePolicyManager dpm) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Setting Wi-Fi usage right, depending on parameter.
     * @param who Which {@link android.app.admin.DeviceAdminReceiver} this request is associated with.
     * @param rights status of the new value
     */
     
    public void setWifiRestricted(ComponentName who, int rights) {
        // rights takes STATUS_ALLOW or STATUS_DISABLE.
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Gets the Wi-Fi usage rights.
     * @param who Which {@link android.app.admin.DeviceAdminReceiver} this request is associated with.
     * @return The Wi-Fi status code.
     */
     public int getWifiRestrictedStatus(ComponentName who) {
        throw new RuntimeException("Stub!");
     	
     }

}
