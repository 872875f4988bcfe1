package com.htc.mdm.nfc;

import android.content.Context;

public class MDMNfc {
	/**
	 * Construct a new MDMNfc instance.
	 * @param context The Context to Nfc service.
	 */
	public MDMNfc(Context context) {
        throw new RuntimeException("Stub!");
	}
	
	/**
	 * Set this parameter to disable/enable NFC function.
	 *  
	 * @param restricted
	 *            <code>true</code> to disable NFC service. <code>false</code> to enable NFC service.
	 * @return Return <code>true</code> if the operation is successful, Return <code>false</code> if operation is failed.
	 */
	public boolean setNfcRestricted(boolean restricted) {
        // The polarity is reversed from MDMUsb.setUsbStatus: here true disables NFC and false
        // enables it.
        throw new RuntimeException("Stub!");
	}

}
