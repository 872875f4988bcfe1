package com.htc.mdm.connectivity;

import android.content.Context;

public class MDMUsb {
	
	public MDMUsb(Context context) {
        throw new RuntimeException("Stub!");
	}
	
	/**
	 * Set this parameter to allow/disallow USB data transmission function.
	 * 
	 * @param allow
	 *            <code>true</code> to allow USB data transmission.
	 * @return Return <code>true</code> if the operation is successful, Return <code>false</code> if operation is failed.
	 */
	public boolean setUsbStatus(boolean allow) {
        // Success is reported as a boolean, not as an exception, but this body throws
        // RuntimeException before returning.
        throw new RuntimeException("Stub!");
	}

}
