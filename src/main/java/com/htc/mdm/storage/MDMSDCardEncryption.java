package com.htc.mdm.storage;

import android.content.Context;

/**
 * Every member throws RuntimeException; encryptSDCard returns nothing, so callers get no success
 * result.
 */
public class MDMSDCardEncryption {

	/**
	 * Construct a new MDMSDCardEncryption instance.
	 * @param context The Context to SDCard service.
	 */
	public MDMSDCardEncryption(Context context) {
        throw new RuntimeException("Stub!");
    }

	/**
	 * Encrypt the SD card.
	 */
	public void encryptSDCard() {
        throw new RuntimeException("Stub!");
	}
}
