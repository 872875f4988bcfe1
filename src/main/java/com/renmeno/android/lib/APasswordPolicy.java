package com.renmeno.android.lib;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.Log2;

import com.renmeno.android.lib.common.Receivers;
import com.renmeno.clientAPI.PasswordPolicy;

/**
 * Applies the password policy through the device policy manager, forces a password change while
 * the password falls short of it (or has expired), asks for encryption while charging, and
 * locks or wipes the device.
 *
 * Broadcast "com.renmeno.android.lib.APasswordPolicy" with type 10000 means the user refused or
 * removed the device admin: the main screen shows its notice (type 4), whose OK requests it again.
 */
public class APasswordPolicy extends BroadcastReceiver {
    static final String ACTION = "com.renmeno.android.lib.APasswordPolicy";

    final Context context;
    final ComponentName adminComponent;
    final DevicePolicyManager devicePolicyManager;
    /** Battery receiver that starts encryption once the device charges above 80 %. */
    BroadcastReceiver storageReceiver;
    /** Vendor disk encryption, or null on the generic device. */
    DiskEncryptionAdmin safeManager;
    private PasswordPolicy policy = new PasswordPolicy();
    private PasswordPromptThread promptThread;

    public APasswordPolicy(Context context, ComponentName adminComponent) {
        this.context = context;
        this.adminComponent = adminComponent;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Receivers.register(context, this, new IntentFilter(ACTION));
    }

    public final boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /** Asks the main screen to request the device admin. */
    public final void requestAdmin() {
        Intent intent = new Intent("com.renmeno.mydevice.main.message");
        intent.putExtra("type", 1003);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("type", 0) == 10000 && !isAdminActive())
            showAdminNotice();
    }

    /** Opens the main screen's "admin disabled" notice (type 4), whose OK asks for the admin again. */
    final void showAdminNotice() {
        Intent notice = new Intent(context, com.renmeno.mdc.MDActivity.class);
        notice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notice.putExtra("type", 4);
        context.startActivity(notice);
    }

    /**
     * Applies the rules: a minimum length asks for a numeric password, a complex policy for
     * letters and digits. When the current password falls short, the change is forced.
     */
    public final synchronized void applyPolicy(PasswordPolicy policy) {
        this.policy = policy;
        if (!isAdminActive()) {
            requestAdmin();
            return;
        }
        int quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        if (policy.complex)
            quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        else if (policy.minLength > 0)
            quality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        try {
            devicePolicyManager.setPasswordQuality(adminComponent, quality);
            devicePolicyManager.setPasswordMinimumLength(adminComponent, policy.minLength);
            devicePolicyManager.setPasswordHistoryLength(adminComponent, policy.historyLength);
            devicePolicyManager.setPasswordExpirationTimeout(adminComponent, policy.expiration);
            devicePolicyManager.setMaximumFailedPasswordsForWipe(adminComponent, policy.maxAttempts);
            devicePolicyManager.setMaximumTimeToLock(adminComponent, policy.lockTime);
        } catch (Exception e) {
            Log2.error("APasswordPolicy.applyPolicy", e);
        }
        if (policy.encryption && !isStorageEncryptionInactive()) {
            if (storageReceiver == null) {
                storageReceiver = new EncryptionChargeReceiver(this);
                context.registerReceiver(storageReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }
        enforcePasswordChange(false);
    }

    public final PasswordPolicy getPolicy() {
        return policy;
    }

    /** True when the current password meets the policy (or no admin is active to judge it). */
    public final boolean checkPasswordSufficient() {
        try {
            return !isAdminActive() || devicePolicyManager.isActivePasswordSufficient();
        } catch (Exception e) {
            Log2.error("APasswordPolicy.checkPasswordSufficient", e);
            return true;
        }
    }

    /**
     * True when there is nothing left to encrypt: encryption is not asked for, is already on or
     * is not supported.
     */
    public final boolean isStorageEncryptionInactive() {
        int status = devicePolicyManager.getStorageEncryptionStatus();
        return !policy.encryption || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
                || status == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    /**
     * Opens the set-password screen again and again until the password meets the policy (and,
     * when checkExpiration is set, has not expired). One prompt thread at a time.
     */
    public final synchronized void enforcePasswordChange(boolean checkExpiration) {
        if (promptThread != null || !isAdminActive())
            return;
        if (checkPasswordSufficient() && !checkExpiration)
            return;
        promptThread = new PasswordPromptThread(this, "PasswordPrompt", checkExpiration);
        promptThread.setDaemon(true);
        promptThread.start();
    }

    /** Called by the prompt thread when it ends. */
    static void promptFinished(APasswordPolicy policy) {
        synchronized (policy) {
            policy.promptThread = null;
        }
    }

    final synchronized boolean isPrompting() {
        return promptThread != null;
    }

    public final boolean resetPassword(String password) {
        try {
            return devicePolicyManager.resetPassword(password, 0);
        } catch (Exception e) {
            Log2.error("APasswordPolicy.resetPassword", e);
            return false;
        }
    }

    public final void lockNow() {
        devicePolicyManager.lockNow();
    }

    public final void wipeDevice() {
        devicePolicyManager.wipeData(0);
    }

    /** Passes "camera allowed" on: false blocks the camera. */
    public final void setCameraDisabled(boolean allowed) {
        try {
            devicePolicyManager.setCameraDisabled(adminComponent, !allowed);
        } catch (Exception e) {
            Log2.error("APasswordPolicy.setCameraDisabled", e);
        }
    }
}
