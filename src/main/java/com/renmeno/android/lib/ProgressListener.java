package com.renmeno.android.lib;

import android.content.Context;

/**
 * The factory's progress reporter (getProgressReporter); the app calls none of its members.
 */
public final class ProgressListener {
	public ProgressListener (Context context) {
	}
}
