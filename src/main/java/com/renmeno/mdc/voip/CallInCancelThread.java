/*
 * Background thread started by the cancel click: it sends controller command 9 with argument 0L,
 * and any exception from the send is caught and only logged.
 */
package com.renmeno.mdc.voip;

import android.support.v7.Log2;

import com.renmeno.mdc.MDService;

final class CallInCancelThread extends Thread {
	CallInCancelThread(CallInCancelClickListener listener0) {
		super();
		listener = listener0;
	}

	final CallInCancelClickListener listener;

	@Override
	public final void run() {
		try {
			MDService.getInstance().getController().sendCommand(9, 0L);
		} catch (Exception exception) {
			Log2.error("CallInActivity showProgressDlg cancel", exception);
		}
	}
}
