package com.renmeno.android.lib;

import android.content.Context;

import com.renmeno.clientAPI.SettingsStore;

/**
 * The factory's browser control (getBrowserControl); the app calls none of its members (the
 * secure browser applies the URL policy itself).
 */
public final class BrowserBlocker {
	public BrowserBlocker (Context context, SettingsStore config) {
	}
}
