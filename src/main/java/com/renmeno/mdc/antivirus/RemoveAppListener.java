/*
 * Click handler that marks the given app id as ignored through the antivirus controller, then has
 * the owning activity reload its status list.
 */
package com.renmeno.mdc.antivirus;

import android.view.View;

import com.renmeno.mdc.MDService;

final class RemoveAppListener implements View.OnClickListener {
	final AntiVirusActivity activity;
	final String appId;
	
	RemoveAppListener(final AntiVirusActivity activity, final String appId) {
		this.activity = activity;
		this.appId = appId;
	}
	
	@Override
	public final void onClick(View v) {
		MDService.getInstance().getController().getAntiVirus().ignoreApp(appId);
		activity.refreshStatus();
	}
}
