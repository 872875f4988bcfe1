/*
 * Starts an antivirus update through the controller. An AppException is swallowed, so no popup
 * appears and progress arrives only through update events.
 */
package com.renmeno.mdc.antivirus;

import android.support.v7.AppException;
import android.view.View;

import com.renmeno.mdc.MDService;

final class UpdateButtonListener implements View.OnClickListener {
	final AntiVirusActivity activity;
	
	UpdateButtonListener(final AntiVirusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		try {
			MDService.getInstance().getController().getAntiVirus().startUpdate();
		} catch (AppException e) {
			// do nothing
		}
	}
}
