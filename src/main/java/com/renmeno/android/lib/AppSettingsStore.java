package com.renmeno.android.lib;

import android.content.Context;

import com.renmeno.android.lib.common.PreferenceStore;

/**
 * The app's settings: the preference store the library parts keep their values in.
 */
public class AppSettingsStore extends PreferenceStore {
	public AppSettingsStore(Context context) {
		super(context);
	}

	/** A flag that is false until it is set. */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public void setFlag(String key, boolean value) {
		putBoolean(key, value);
	}
}
