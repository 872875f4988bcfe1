package com.renmeno.mdc;

import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.view.View;

import com.renmeno.android.lib.vpn.AVpnProfile;
import com.renmeno.android.lib.vpn.VpnControllerBase;

final class ActivateProfileClickListener implements View.OnClickListener
{
	final ListViewActivity activity;
	final bn form;
	final AVpnProfile profile;
	final VpnControllerBase controller;

	ActivateProfileClickListener(ListViewActivity activity, bn form, AVpnProfile profile, VpnControllerBase controller)
	{
		this.activity = activity;
		this.form = form;
		this.profile = profile;
		this.controller = controller;
	}

	public final void onClick(View view)
	{
		String user = this.form.d.getText().toString();
		String pass = this.form.e.getText().toString();
		// Both fields must be non-empty. Input is not trimmed here, so a value made only of spaces
		// passes.
		if (user.length() > 0 && pass.length() > 0)
		{
			try
			{
				// The wait dialog shows the profile name and a connecting text before activation starts. A
				// bm from activateProfile is only logged.
				ListViewActivity.showWaitDialog(this.activity, this.profile.name, LanguageStrings.getInstance().vpnConnecting);
				this.controller.activateProfile(this.profile, user, pass);
			}
			catch (AppException ex)
			{
				Log2.error("controller.activateProfile", ex);
			}
		}
		else
		{
			// The two flags tell showLoginDialog which of user and password were empty.
			ListViewActivity.showLoginDialog(this.activity, this.controller, this.profile, user.length() == 0, pass.length() == 0);
		}
	}
}
