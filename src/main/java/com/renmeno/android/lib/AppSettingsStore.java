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
}
