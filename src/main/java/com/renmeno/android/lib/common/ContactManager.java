package com.renmeno.android.lib.common;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.Timer;

/**
 * The factory's contact service (getContactService): watches the device's contacts and, a short
 * while after the last of a burst of changes, tells its change listener (ContactChangeTask).
 */
public final class ContactManager extends ContentObserver {
	/** told once after a burst of contact changes */
	interface ChangeListener {
		void onContactsChanged();
	}

	/** the time to wait for further changes before the listener is told */
	static final long CHANGE_DELAY = 3000;

	ChangeListener changeListener;
	private Timer changeTimer;

	public ContactManager(Context context) {
		super(new Handler(Looper.getMainLooper()));
		context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this);
	}

	@Override
	public final synchronized void onChange(boolean selfChange) {
		if (changeTimer == null) {
			changeTimer = new Timer("ContactChange", true);
			changeTimer.schedule(new ContactChangeTask(this), CHANGE_DELAY);
		}
	}

	/** lets the next change start a new wait */
	final synchronized void resetChangeTimer() {
		if (changeTimer != null) changeTimer.cancel();
		changeTimer = null;
	}
}
