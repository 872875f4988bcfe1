package com.renmeno.android.lib;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.renmeno.android.lib.HTC.MDHtcEDM;
import com.renmeno.android.lib.Sony.SonyAdmin;

/**
 * Storage encryption on Sony and HTC devices: the device storage is encrypted through the device
 * policy manager as on any device, and the SD card through the vendor's API as well.
 */
final class VendorStorageEncryption implements DiskEncryptionAdmin {
	private final DevicePolicyManager devicePolicyManager;
	private final ComponentName adminComponent;
	private final SonyAdmin sony;
	private final MDHtcEDM htc;

	VendorStorageEncryption (DevicePolicyManager devicePolicyManager, ComponentName adminComponent, SonyAdmin sony, MDHtcEDM htc) {
		this.devicePolicyManager = devicePolicyManager;
		this.adminComponent = adminComponent;
		this.sony = sony;
		this.htc = htc;
	}

	@Override
	public void startDiskEncryption () {
		devicePolicyManager.setStorageEncryption (adminComponent, true);
		if (sony != null) sony.enableSdcardEncryption ();
		if (htc != null) htc.encryptSdCards ();
	}
}
