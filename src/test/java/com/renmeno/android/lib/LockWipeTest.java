package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renmeno.mdc.MDService;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lock and wipe from the server, and the admin-removal choice of the policy, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LockWipeTest {
    ManagementServer server;
    String dei;
    MDService service;
    DevicePolicyManager dpm;
    ComponentName admin;

    @Before
    public void start() throws Exception {
        server = StandIn.start("<policy/>");
        dei = StandIn.launch(server);
        service = MDService.getInstance();
        dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = MDService.getDeviceManager().getAdminComponent();
        // Marks the app's admin component active, so the shadowed policy manager accepts its
        // password and wipe calls.
        shadowOf(dpm).setActiveAdmin(admin);
    }

    @After
    public void stop() throws Exception {
        StandIn.stop(server);
    }

    @Test
    public void lockWithPasswordAndWipeArePushedAndRunOnce() throws Exception {
        assertTrue(server.command(dei, "lock", "4321"));
        KeyguardManager keyguard = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        // Commands arrive by push and run off the test thread, so the result is polled until the
        // password is 4321 and the keyguard reports locked.
        assertTrue(StandIn.await(() -> "4321".equals(shadowOf(dpm).getLastSetPassword()) && keyguard.isDeviceLocked()));
        assertTrue(server.command(dei, "wipe", ""));
        assertTrue(StandIn.await(() -> shadowOf(dpm).getWipeCalledTimes() == 1));
        StandIn.sync(server, "<policy/>");
        // A later sync must not replay the wipe, so the count stays at one.
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void adminRemovalWipesWhenSoConfigured() throws Exception {
        StandIn.sync(server, "<policy><security><admin_removal><wipe>1</wipe></admin_removal></security></policy>");
        new DeviceAdmin().onDisableRequested(service, new Intent());
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void adminRemovalLocksWithThePasswordOtherwise() throws Exception {
        StandIn.sync(server, "<policy><security><admin_removal><password>9876</password></admin_removal></security></policy>");
        new DeviceAdmin().onDisableRequested(service, new Intent());
        // With only a password configured there is no wipe, and the configured password is the one
        // set.
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        assertEquals("9876", shadowOf(dpm).getLastSetPassword());
    }

    @Test
    public void noReactionWithoutConfiguration() throws Exception {
        StandIn.sync(server, "<policy><security><admin_removal/></security></policy>");
        new DeviceAdmin().onDisableRequested(service, new Intent());
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        // An empty admin_removal section neither wipes nor sets a password.
        assertNull(shadowOf(dpm).getLastSetPassword());
    }
}
