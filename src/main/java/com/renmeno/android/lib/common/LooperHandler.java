package com.renmeno.android.lib.common;

import android.os.Handler;
import android.os.Message;

final class LooperHandler extends Handler {
	LooperHandler(final LooperThread client) {
		thread = client;
	}

	final LooperThread thread;

	@Override
	public final void handleMessage(final Message msg) {
	}
}
