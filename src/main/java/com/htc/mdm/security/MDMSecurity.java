package com.htc.mdm.security;

import android.content.Context;

/**
 * Security restrictions through static methods only; every member throws RuntimeException.
 */
public class MDMSecurity {

    public MDMSecurity() {
        throw new RuntimeException("Stub!");
    }
	
    /**
    * Set non-market applications restriction.
    * @param context The Context to call.
    * @param rights flag value for allowing/disallowing non-market applications.
    * @param persist option indicating whether the setting should be preserved.
    * @return Success status
    */    				
    public static boolean setUnknownSourcesRestricted(Context context, boolean rights, 
    		Boolean persist) {
        // persist is a boxed Boolean, so null can be passed. The boolean result reports success,
        // not the resulting restriction state.
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Gets Non-market application status.
     * @param context The Context to call.
     * @return Success status
     */
    public static boolean getUnknownSourcesRestricted(Context context) {
        // Documented as returning a success status, even though it is a getter.
        throw new RuntimeException("Stub!");
    }


    /**
    * Set USB debugging restriction.
    * @param context The Context to call.
    * @param rights flag value for allowing/disallowing USB debugging.
    * @param persist option indicating whether the setting should be preserved.
    * @return Success status
    */    				
    public static boolean setUsbDebuggingRestricted(Context context, boolean rights,
    		Boolean persist) {
        // Same shape as setUnknownSourcesRestricted: boxed persist, with a boolean result for
        // success.
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Gets USB debugging status.
     * @param context The Context to call.
     * @return Success status
     */
    public static boolean getUsbDebuggingRestricted(Context context) {
        throw new RuntimeException("Stub!");
    }
    
    /**
     * Force lock device.
     * @param context The Context to call.
     * @param rights flag values for locking device or not.
     * @param lockPassword specifies the password to set when lock device.
     * @return boolean  True: the action is done successfully.
     */
    public static boolean setDeviceAdminLockRestricted(Context context,
    		boolean rights, String lockPassword) {
        // lockPassword goes with the lock request; true from this method means the action
        // completed.
        throw new RuntimeException("Stub!");
    }

    /**
     * Gets the device lock setting.
     * @param context The Context to call.
     */
    public static String getDeviceAdminLockRestricted(Context context) {
        // Returns a String, unlike the boolean getters for unknown sources and USB debugging.
        throw new RuntimeException("Stub!");
    }

}
