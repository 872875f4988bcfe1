package com.renmeno.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own small settings file (private SharedPreferences "lib_settings"). put with a
 * null value removes the key.
 */
public class AppSettingsStore {
	private final SharedPreferences preferences;

	public AppSettingsStore(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("lib_settings", Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return preferences.getString(key, null);
	}

	public void put(String key, String value) {
		if (value == null) {
			preferences.edit().remove(key).commit();
		} else {
			preferences.edit().putString(key, value).commit();
		}
	}

	/** get with a default for a missing key. */
	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
}
