package com.renmeno.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its private preferences.
 */
public class AppSettingsStore {
	private final SharedPreferences preferences;

	public AppSettingsStore(Context context) {
		preferences = context.getSharedPreferences("AppSettingsStore", Context.MODE_PRIVATE);
	}

	public void setFlag(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public boolean getFlag(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
}
