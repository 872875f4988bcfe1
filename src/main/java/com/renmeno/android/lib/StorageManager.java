package com.renmeno.android.lib;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import android.support.v7.DownloadQueue;

import com.renmeno.android.lib.HTC.MDHtcEDM;
import com.renmeno.android.lib.LG.LgGateServiceConnector;
import com.renmeno.android.lib.SAFE.SafeServiceConnector;
import com.renmeno.android.lib.Sony.SonyAdmin;

/**
 * The device's storage (the factory's getStorageService): storage encryption through the device
 * policy manager as on any device, and the SD card through the vendor's API as well (Sony, HTC).
 * The password policy starts it on those devices; the Samsung companion service encrypts by itself.
 */
public final class StorageManager implements DiskEncryptionAdmin {
	private final DevicePolicyManager devicePolicyManager;
	private final ComponentName adminComponent;
	private final SonyAdmin sony;
	private final MDHtcEDM htc;

	public StorageManager (SdCardAdmin motorola, SafeServiceConnector samsung, LgGateServiceConnector lg, SonyAdmin sony, MDHtcEDM htc, Context context, DownloadQueue downloads) {
		this.devicePolicyManager = (DevicePolicyManager) context.getSystemService (Context.DEVICE_POLICY_SERVICE);
		this.adminComponent = new ComponentName (context, DeviceAdmin.class);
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
