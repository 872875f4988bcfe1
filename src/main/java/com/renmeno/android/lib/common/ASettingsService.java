package com.renmeno.android.lib.common;

import android.content.Context;

import com.renmeno.clientAPI.SettingsStore;

/**
 * The factory's settings service (getSettingsService); the app calls none of its members (its
 * settings are in AppSettingsStore and PreferenceStore).
 */
public final class ASettingsService {
	public ASettingsService (Context context, SettingsStore config) {
	}
}
