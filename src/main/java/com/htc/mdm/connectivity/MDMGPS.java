package com.htc.mdm.connectivity;

import android.content.Context;

/**
 * GPS control through static methods only; the constructor and both overloads throw
 * RuntimeException.
 */
public class MDMGPS {

	public MDMGPS() {
		throw new RuntimeException("Stub!");
	}

	/**
     * Set GPS restricted.
     *
     * @param context The Context to verify the caller against.
     * 
     * @param restricted true :if set to control the GPS usage
     */
	public static void setGPSRestricted(Context context, boolean restricted) {
		throw new RuntimeException("Stub!");
	}
	
	/**
     * Set GPS restricted.
     *
     * @param context The Context to verify the caller against.
     * 
     * @param restricted true :if set to control the GPS usage
     * 
     * @param persist Whether to persist this setting.
     */
	public static void setGPSRestricted(Context context, boolean restricted, 
			Boolean persist) {
		// persist is a boxed Boolean, so null can be passed; the two-argument overload takes no
		// persist value.
		throw new RuntimeException("Stub!");
	}
}
