/*
 * Background thread started by the answer click: it casts the controller's SIP object to ASipBase
 * and registers an account under the incoming call's conversation id.
 */
package com.renmeno.mdc.voip;

import com.renmeno.android.lib.ASipBase;
import com.renmeno.mdc.MDService;

final class CallInAnswerThread extends Thread {
	CallInAnswerThread(CallInAnswerClickListener listener0) {
		super();
		listener = listener0;
	}

	final CallInAnswerClickListener listener;

	@Override
	public final void run() {
		((ASipBase) MDService.getInstance().getController().getSip()).registerAccount(listener.activity.conversationId);
	}
}
