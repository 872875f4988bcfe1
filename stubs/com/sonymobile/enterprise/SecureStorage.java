/* Stand-in for a Sony device's enterprise SecureStorage API (vendor API): keeps what it is told. */
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

public class SecureStorage {
	public static boolean sdcardEncrypted;
	public static int sdcardWipes;

	public SecureStorage(Context context) {
	}

	public void setSdcardEncryption(ComponentName admin, boolean encrypt) {
		sdcardEncrypted = encrypt;
	}

	public void wipeExternalSdCard(ComponentName admin) {
		sdcardWipes++;
	}
}
