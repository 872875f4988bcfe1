/*
 * Reacts to device administration broadcasts by driving the app's device manager through
 * MDService. An expired password forces a password change, and enabling or disabling admin updates
 * the manager's admin flag. A request to remove admin rights first wipes the device or sets a lock
 * password, depending on stored settings. onReceive handles password expiry itself, then passes
 * every intent to the base class so that the standard callbacks below still run.
 */
package com.renmeno.android.lib;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.Log2;

import com.renmeno.mdc.MDService;

import java.util.Date;

/**
 * Receives the device administration callbacks.
 */
public class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public void onReceive(Context context, Intent i) {
        if (i.getAction().equals(ACTION_PASSWORD_EXPIRING)) {
            Bundle bundle = i.getExtras();
            Date now = new Date();
            // Stays 0 without extras, and getLong also yields 0 for a missing key, so the check
            // below treats either case as already expired.
            Long timeToExpire = 0L;
            if (bundle != null) {
                timeToExpire = bundle.getLong("expiration");
            }

            if (Log2.isDebugEnabled()) {
                Log2.debug("DeviceAdmin.onReceive ACTION_PASSWORD_EXPIRING " + timeToExpire + " " + now.getTime());
            }
            // Both values are milliseconds since the epoch, and an equal value counts as expired.
            if (timeToExpire <= now.getTime()) {
                // The password has expired, require a new one
                try {
                    MDService.getInstance();
                    APasswordPolicy p = MDService.getDeviceManager().getPasswordPolicy();

                    // Any failure reaching the service or the policy is logged, and the broadcast
                    // still completes.
                    p.enforcePasswordChange(true);
                } catch (Exception ignore) {
                    Log2.error("DeviceAdmin.onReceive ACTION_PASSWORD_EXPIRING", ignore);
                }
            }
        } else if (i.getAction().equals(ACTION_PASSWORD_CHANGED)) {
            onPasswordChanged(context, i);
        } else {
            if (Log2.isDebugEnabled()) {
                Log2.debug("DeviceAdmin.onReceive " + i.getAction());
            }
        }
        // Called for every action so that DeviceAdminReceiver dispatches its own callbacks, such
        // as onEnabled and onDisabled.
        super.onReceive(context, i);
    }

    @Override
    public void onEnabled(Context context, Intent i) {
        super.onEnabled(context, i);
        // Skipped when the service or its manager is not available yet.
        if (MDService.getInstance() != null && MDService.getDeviceManager() != null) {
            MDService.getDeviceManager().setAdminEnabled(true);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent i) {
    }

    @Override
    public void onPasswordFailed(Context context, Intent i) {
        super.onPasswordFailed(context, i);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent i) {
        super.onPasswordSucceeded(context, i);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent i) {
		/*
		 * Apply the configured action (wipe or lock with a password) when the user asks to remove the device admin.
		 */
        try {
            AppSettingsStore preferences = new AppSettingsStore(context);
            // Wipe wins when both settings are present; only a non-null stored value triggers an
            // action.
            if (preferences.getString("SECURITY_ADMIN_REMOVAL_WIPE") != null) {
                MDService.getDeviceManager().getDeviceSecurity().wipe();
            } else if (preferences.getString("SECURITY_ADMIN_REMOVAL_LOCK_PASSWORD") != null) {
                MDService.getDeviceManager().getDeviceSecurity().setPassword(preferences.getString("SECURITY_ADMIN_REMOVAL_LOCK_PASSWORD"));
            }
        } catch (Exception e) {
            Log2.error("onDisableRequested", e);
        }

        // The base implementation returns null, so no warning text is shown to the user.
        return super.onDisableRequested(context, i);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {

        // Tell the password policy that the device admin was disabled
        Intent i = new Intent("com.renmeno.android.lib.APasswordPolicy");
        // Type 10000 on this action signals that admin rights were removed.
        i.putExtra("type", 10000);
        context.sendBroadcast(i);

        // Make sure the service is running
        context.startService(new Intent(context, MDService.class));
        // startService returns before the service is created, so the instance can still be missing
        // here; in that case only a warning is logged.
        if (MDService.getInstance() != null && MDService.getDeviceManager() != null) {
            MDService.getDeviceManager().setAdminEnabled(false);
        }
        else {
            Log2.warn("DeviceAdmin.onDisabled service not running");
        }

        super.onDisabled(context, intent);
    }
}
