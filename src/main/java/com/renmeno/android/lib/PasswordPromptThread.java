package com.renmeno.android.lib;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Build;

import com.renmeno.mdc.MDService;

/**
 * While device admin is active, keeps opening the set-password screen every 500 ms. It stops once
 * the password is sufficient and, if checked, has not expired (an expiry time of 0 is none).
 */
final class PasswordPromptThread extends Thread {
    final APasswordPolicy policy;
    final boolean checkExpiration;

    PasswordPromptThread(APasswordPolicy policy, String name, boolean checkExpiration) {
        super(name);
        this.policy= policy;
        this.checkExpiration= checkExpiration;
    }

    @Override
    public final void run() {
        if (this.policy.devicePolicyManager.isAdminActive(this.policy.adminComponent)) {
            while (true) {
                // The expiration check needs API 11 or later; a null admin reads the value across
                // all admins.
                if (!this.policy.checkPasswordSufficient() || this.checkExpiration &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    this.policy.devicePolicyManager.getPasswordExpiration(null) != 0L && this.policy.devicePolicyManager.getPasswordExpiration(null) <= System.currentTimeMillis()) {

                    String currentActivity= MDService.getTopActivity();

                    // Does not launch the prompt while the top activity name contains "setting" or
                    // "lock"; the match is case-sensitive.
                    if (!currentActivity.contains("setting") && !currentActivity.contains("lock")) {
                        Intent passwChangeIntent= new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        // Needed to start an activity from a non-Activity context.
                        passwChangeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.policy.context.startActivity(passwChangeIntent);
                    }

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ignored) {}

                    continue;
                }

                break;
            }
        }

        // Runs after the loop ends, or right away when admin is inactive.
        APasswordPolicy.promptFinished(this.policy);
    }
}
