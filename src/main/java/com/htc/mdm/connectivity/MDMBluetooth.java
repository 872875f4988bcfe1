package com.htc.mdm.connectivity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Bluetooth usage rights for a device admin component, built from a Context and a
 * DevicePolicyManager. Every member throws RuntimeException.
 */
public class MDMBluetooth {
	
    /**
     * MDMWifi, MDMDevicePolicy and MDMSDCardRestriction declare this constant with the same value,
     * 21.
     */
    public static final int USES_POLICY_LIMIT_DEVICE_FUNCTION = 21;	
    /**
     * Constant value to enable Bluetooth function.
     * The value is 1.
     */
    public static final int STATUS_ALLOW = 1;
    /**
     * Constant value to disable Bluetooth function.
     * The value is 0.
     */    
    public static final int STATUS_DISABLE = 0;
    /**
     * Constant value to allow Bluetooth hands-free only.
     * The value is 2.
     */
    public static final int STATUS_HANDSFREE_ONLY = 2;
    /**
     * Create MDM Bluetooth object.
     */
    public MDMBluetooth(Context context, DevicePolicyManager dpm) {
        throw new RuntimeException("Stub!");

    }

    /**
     * Sets the Bluetooth usage rights.
     * @param who Which {@link android.app.admin.DeviceAdminReceiver} this request is associated with.
     * @param rights The value of rights.
     */
    public void setBluetoothRestricted(ComponentName who, int rights) {
        // rights takes a STATUS_ constant: 0 disables, 1 allows, 2 allows hands-free only.
        // Bluetooth is the only class here with a third state.
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Gets the Bluetooth usage rights.
     * @param who Which {@link android.app.admin.DeviceAdminReceiver} this request is associated with.
     * @return The Bluetooth status code.
     */
     public int getBluetoothRestrictedStatus(ComponentName who) {
        throw new RuntimeException("Stub!");
     	
     }
     
}
