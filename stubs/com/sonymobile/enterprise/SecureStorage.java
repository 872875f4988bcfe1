package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

/**
 * Stand-in for Sony's enterprise API (present only on Sony devices).
 */
public class SecureStorage {
	public SecureStorage(Context context) {
	}

	public void setSdcardEncryption(ComponentName admin, boolean enabled) {
	}

	public void wipeExternalSdCard(ComponentName admin) {
	}
}
