package com.renmeno.android.lib.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.Log2;

import com.renmeno.mdc.MDService;

/**
 * Client of the privileged companion service. Without the companion (the generic device) the
 * settings are written directly, which works when the app holds WRITE_SECURE_SETTINGS.
 */
public final class CTService {
    private static CTService instance;

    public static synchronized CTService getInstance() {
        if (instance == null)
            instance = new CTService();
        return instance;
    }

    private static Context context() {
        return MDService.getInstance();
    }

    /** True when the app may write system and secure settings itself. */
    public final boolean isPrivileged() {
        Context context = context();
        return context != null && context.checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS")
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Writes an int setting through the given Settings class (e.g. android.provider.Settings$Global). */
    public final boolean setSetting(String settingsClass, String key, int value) {
        return put(settingsClass, "putInt", key, int.class, value);
    }

    /** Writes a string setting through the given Settings class. */
    public final boolean setSetting(String settingsClass, String key, String value) {
        return put(settingsClass, "putString", key, String.class, value);
    }

    private static boolean put(String settingsClass, String method, String key, Class<?> type, Object value) {
        Context context = context();
        if (context == null)
            return false;
        try {
            Object done = Class.forName(settingsClass).getMethod(method, ContentResolver.class, String.class, type)
                    .invoke(null, context.getContentResolver(), key, value);
            return Boolean.TRUE.equals(done);
        } catch (Exception e) {
            Log2.error("CTService.setSetting " + key, e);
            return false;
        }
    }

    // vendor: a vendor companion service that registered the admin starts the app only when the
    // privileged companion has not already done so
    /** True when the privileged companion has activated the app (it holds the secure settings). */
    public final boolean isActivated() {
        return isPrivileged();
    }

    /** True when the privileged companion runs the app. */
    public final boolean isRunning() {
        return isPrivileged();
    }
}
