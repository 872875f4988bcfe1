/*
 * Checks how a password policy read from XML drives the shadowed DevicePolicyManager. parse turns
 * an XML string into a PasswordPolicy, which is applied either through the controller or directly
 * through the device manager's policy object. One test checks the stored limits. Another checks
 * that an insufficient password keeps reopening the set-password screen until it becomes
 * sufficient. A third checks that encryption starts on a charging broadcast.
 */
package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.renmeno.android.lib.common.XmlParser;
import com.renmeno.clientAPI.PasswordPolicy;
import com.renmeno.mdc.MDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PasswordPolicyTest {
    MDService service;
    APasswordPolicy policy;
    DevicePolicyManager dpm;
    ComponentName admin;
    ShadowApplication app;

    @Before
    public void start() {
        service = Robolectric.buildService(MDService.class).create().get();
        policy = MDService.getDeviceManager().getPasswordPolicy();
        dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = MDService.getDeviceManager().getAdminComponent();
        app = shadowOf((Application) service.getApplicationContext());
    }

    /**
     * Both the parser's tree and the parser itself go to PasswordPolicy.parse, which fills the
     * fresh policy object.
     */
    static PasswordPolicy parse(String xml) throws Exception {
        XmlParser parser = new XmlParser();
        PasswordPolicy p = new PasswordPolicy();
        p.parse(parser.parse(xml), parser);
        return p;
    }

    @Test
    public void policyIsParsedAndApplied() throws Exception {
        // An active admin lets the policy calls land on the shadowed manager, where the limits are
        // then read back.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setActivePasswordSufficient(true);
        service.getController().applyPasswordPolicy(parse("<policy><min_length>6</min_length><history_length>3</history_length>"
                + "<max_attempts>10</max_attempts><complex>true</complex></policy>"));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(3, dpm.getPasswordHistoryLength(admin));
        assertEquals(10, dpm.getMaximumFailedPasswordsForWipe(admin));
        // complex set to true is expected to give alphanumeric quality.
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
    }

    @Test
    public void insufficientPasswordReopensThePromptUntilChanged() throws Exception {
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setActivePasswordSufficient(false);
        policy.applyPolicy(parse("<policy><min_length>4</min_length></policy>"));
        Intent first = waitForActivity();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, first.getAction());
        // A second set-password screen after the first shows the prompt is reopened while the
        // password stays insufficient.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, waitForActivity().getAction());

        shadowOf(dpm).setActivePasswordSufficient(true);
        // Polls up to 50 times at 100 ms, five seconds in all, for prompting to stop once the
        // password turns sufficient.
        for (int i = 0; i < 50 && policy.isPrompting(); i++)
            Thread.sleep(100);
        assertFalse(policy.isPrompting());
    }

    @Test
    public void encryptionStartsWhenChargedAboveEightyPercent() throws Exception {
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setActivePasswordSufficient(true);
        // Storage starts out unencrypted.
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        policy.applyPolicy(parse("<policy><encryption>true</encryption></policy>"));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 90);
        // Level 90 on AC power is the charged case this test uses.
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        service.sendBroadcast(battery);
        ShadowLooper.idleMainLooper();
        assertTrue(dpm.getStorageEncryption(admin));
        // Besides turning on storage encryption for the admin, the policy starts the encryption
        // activity.
        assertEquals("android.app.action.START_ENCRYPTION", app.getNextStartedActivity().getAction());
    }

    /**
     * Returns the next started activity, polling every 100 ms for up to five seconds, since it may
     * be started after this call begins.
     */
    Intent waitForActivity() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Intent next = app.getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(100);
        }
        // assertNotNull with a null value always fails, so reaching this line ends the test with
        // this message, and the return is never taken.
        assertNotNull("no activity started", null);
        return null;
    }
}
