package com.renmeno.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmeno.android.lib.common.PreferenceStore;
import com.renmeno.clientAPI.AppSettings;

/**
 * The app's small persistent settings (the default shared preferences, which the preference
 * store keeps too), read and written by key. Storing a
 * null value removes the key.
 */
public final class AppSettingsStore extends PreferenceStore implements AppSettings {
    private final SharedPreferences preferences;

    public AppSettingsStore(Context context) {
        super(context);
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @Override
    public final String getString(String key) {
        return preferences.getString(key, null);
    }

    public final String getValue(String key) {
        return getString(key);
    }

    @Override
    public final void putValue(String key, String value) {
        if (value == null)
            preferences.edit().remove(key).commit();
        else
            preferences.edit().putString(key, value).commit();
    }

    public final boolean getBoolean(String key) {
        return getFlag(key, false);
    }

    public final void putBoolean(String key, boolean value) {
        setFlag(key, value);
    }

    public final boolean getFlag(String key) {
        return getFlag(key, false);
    }

    public final boolean getFlag(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public final void setFlag(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /** getString under the name the app installer calls. */
    public final String get(String key) {
        return getString(key);
    }

    /** putValue under the name the app installer calls. */
    public final void put(String key, String value) {
        putValue(key, value);
    }

    /** getString with a default for a missing key. */
    public final String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
