/*
 * Starts a scan, deep if the activity's checkbox is ticked, then posts a ScanEvent so subscribers
 * react at once. If startScan throws AppException, it posts ScanEvent(-1), which the activity
 * reports as never updated.
 */
package com.renmeno.mdc.antivirus;

import android.support.v7.AppException;
import de.greenrobot.event.EventBus;
import android.view.View;

import com.renmeno.android.lib.MDAntiVirus;
import com.renmeno.mdc.MDService;

final class ScanButtonListener implements View.OnClickListener {
	final AntiVirusActivity activity;
	
	ScanButtonListener(final AntiVirusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		try {
			MDService.getInstance().getController().getAntiVirus().startScan(activity.deepScanCheckBox.isChecked());
			EventBus.getDefault().post(new MDAntiVirus.ScanEvent("", "", 1, 0));
		} catch (AppException e) {
			EventBus.getDefault().post(new MDAntiVirus.ScanEvent(-1));
		}
	}
}
