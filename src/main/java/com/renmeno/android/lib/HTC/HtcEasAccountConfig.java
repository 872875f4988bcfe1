/*
 * Adds Exchange accounts of kind 4 through the HTC MDM API held by MDHtcEDM, whose receiver logs
 * the later result broadcast. Other account kinds go to ExchangeAccountManager.
 */
package com.renmeno.android.lib.HTC;

import android.content.Context;
import android.support.v7.ao;
import android.support.v7.AppException;
import android.text.TextUtils;
import android.util.Patterns;

import com.renmeno.android.lib.ExchangeAccountManager;
import com.renmeno.android.lib.MotorolaEDM;
import com.htc.app.admin.mdmapi.HtcEasAccountInfo;

public final class HtcEasAccountConfig extends ExchangeAccountManager {
	private MDHtcEDM htcReceiver;

	public HtcEasAccountConfig(Context context, MotorolaEDM edm, MDHtcEDM p_htcReceiver) {
		super(context, edm);
		htcReceiver = p_htcReceiver;
	}

	@Override
	public final ao addAccount(ao item) throws AppException {
		if (item.b == 4) {
			String email = item.g;
			if (TextUtils.isEmpty(item.g))
				if (!TextUtils.isEmpty(item.f)) {
					email = (new StringBuilder()).append("user@").append(item.f).toString();
					if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
						email = (new StringBuilder()).append(email).append(".com").toString();
				} else {
					email = (new StringBuilder()).append("user@").append("domain.com").toString();
				}
			// The user name falls back to the email address when d is null.
			HtcEasAccountInfo info = new HtcEasAccountInfo(item.c, email, item.h, item.f,
					item.d != null ? item.d : email, item.e, item.j);
			htcReceiver.getMdmApi().addEasAccount(info);
			item.a = item.c;
		} else {
			item = super.addAccount(item);
		}
		return item;
	}

	@Override
	public final int available() {
		// Adds three capability bits to those of ExchangeAccountManager; together they are 0x7000
		// = 28672.
		return super.available() | 0x2000 | 0x1000 | 0x4000;
	}
}
