package com.htc.mdm.storage;

import android.content.Context;

/**
 * Every member throws RuntimeException; eraseSDCard returns nothing, so callers get no success
 * result.
 */
public class MDMSDCardErase {

	/**
	 * Construct a new MDMSDCardErase instance.
	 * @param context The Context to SDCard service.
	 */
	public MDMSDCardErase(Context context) {
        throw new RuntimeException("Stub!");
    }
	
	/**
	 * Erase all data on the SD card.
	 */
	public void eraseSDCard() {
        throw new RuntimeException("Stub!");
	}

}
