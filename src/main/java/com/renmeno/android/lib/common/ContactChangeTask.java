package com.renmeno.android.lib.common;

import android.support.v7.Log2;

import java.util.TimerTask;

/**
 * Timer task that reports a contacts change to the registered listener.
 *
 * @see ContactManager
 */
final class ContactChangeTask extends TimerTask {
	ContactChangeTask(final ContactManager client) {
		contacts = client;
	}

	final ContactManager contacts;

	@Override
	public final void run() {
		try {
			if (contacts.changeListener != null)
				contacts.changeListener.onContactsChanged();
		} catch (final Exception e) {
			Log2.error("AContact.onChange", e);
		}
		contacts.resetChangeTimer();
	}
}
