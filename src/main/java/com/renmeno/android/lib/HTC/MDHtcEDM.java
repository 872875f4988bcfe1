/*
 * Owns the HtcMdmApi instance that the HTC account and VPN classes share, offers SD card wipe and
 * encryption, and listens for the DPM_ERROR_STATUS broadcast that reports outcomes of MDM calls.
 * The constructor builds the API over the device policy manager and registers this receiver on the
 * given context, so status broadcasts are heard only while that registration lasts. Most status
 * codes are only logged; two of them, -501 and 7, trigger further MDM calls.
 */
package com.renmeno.android.lib.HTC;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.Log2;

import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.renmeno.android.lib.SdCardAdmin;
import com.htc.app.admin.mdmapi.HtcVpnConfigInfo;

public class MDHtcEDM extends BroadcastReceiver implements SdCardAdmin {
	private ComponentName componentName;
	private HtcMdmApi mdmApi;

	public MDHtcEDM(Context context, ComponentName p_agent) {
		componentName = p_agent;
		mdmApi = new HtcMdmApi((DevicePolicyManager) context.getSystemService("device_policy"));
		context.registerReceiver(this, new IntentFilter("com.htc.app.admin.dpm.action.DPM_ERROR_STATUS"));
	}

	public final HtcMdmApi getMdmApi() {
		return mdmApi;
	}

	public final void wipeSdCards() {
		mdmApi.wipeAllSDcards();
	}

	/** The device wipe takes the SD cards along (ASecurity.wipe). */
	@Override
	public final boolean isAvailable() {
		return true;
	}

	@Override
	public final void wipeSdCard() {
		wipeSdCards();
	}

	public final void encryptSdCards() {
		mdmApi.encryptSDcards();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.htc.app.admin.dpm.action.DPM_ERROR_STATUS")) {
			// A missing code reads as -1, which matches no case and falls through to the default
			// log line.
			int status = intent.getIntExtra("com.htc.app.admin.dpm.extra.ERROR_CODE", -1);
			switch (status) {
			case 1:
				Log2.debug("DPM_ERROR_ADD_EAS_ACCOUNT_SUCCESS");
				return;

			case 5:
				Log2.debug("DPM_ERROR_ADD_VPN_SUCCESS");
				return;

			case 6:
				Log2.debug("DPM_ERROR_DELETE_VPN_SUCCESS");
				return;

			case -203: 
				Log2.debug("DPM_ERROR_EAS_ACCT_DELETE_FAILED");
				return;

			case -201: 
				Log2.debug("DPM_ERROR_EAS_ACCT_ADD_FAILED");
				return;

			case -501: 
				// Status -501 calls encryptSDcards again, and each repeat of that status repeats
				// the call.
				mdmApi.encryptSDcards();
				return;

			case -503: 
				Log2.debug("DPM_ERROR_ENCRYPT_SD_UNDEFINED");
				return;

			case -502: 
				Log2.debug("DPM_ERROR_ENCRYPT_SD_ALREADY_ENCRYPTED");
				return;

			case -500:
				Log2.debug("DPM_ERROR_ENCRYPT_SD_NO_SDCARD");
				return;

			case -411:
			case -410:
			case -409:
			case -408:
			case -407:
			case -406:
			case -405:
			case -404:
			case -403:
			case -402:
			case -401:
				Log2.warn("VPN add failed " + status);
				return;

			case -400:
				Log2.debug("DPM_ERROR_GET_VPN_FAILED");
				return;

			case 7:
				// Status 7 carries a VPN_INFO extra, and the VPN it describes is deleted through
				// the API.
				HtcVpnConfigInfo vpnInfo = (HtcVpnConfigInfo) intent.getParcelableExtra("com.htc.app.admin.dpm.extra.VPN_INFO");
				mdmApi.deleteVPN(vpnInfo);
				return;

			default:
				Log2.info("HTC unknown action " + status);
				break;
			}
		}
	}
}
