package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renmeno.clientAPI.SecurityControl;
import com.renmeno.mdc.MDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockWipeTest {
    MDService service;
    SecurityControl security;
    DevicePolicyManager dpm;
    ComponentName admin;

    @Before
    public void start() {
        service = Robolectric.buildService(MDService.class).create().get();
        security = MDService.getDeviceManager().getDeviceSecurity();
        dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = MDService.getDeviceManager().getAdminComponent();
        shadowOf(dpm).setActiveAdmin(admin);
    }

    @Test
    public void setPasswordAndWipe() throws Exception {
        security.setPassword("4321");
        assertEquals("4321", shadowOf(dpm).getLastSetPassword());
        security.wipe();
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void adminRemovalWipesWhenSoConfigured() throws Exception {
        security.onAdminRemoval(true, null);
        new DeviceAdmin().onDisableRequested(service, new Intent());
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void adminRemovalLocksWithThePasswordOtherwise() throws Exception {
        security.onAdminRemoval(false, "9876");
        new DeviceAdmin().onDisableRequested(service, new Intent());
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        assertEquals("9876", shadowOf(dpm).getLastSetPassword());
    }

    @Test
    public void noReactionWithoutConfiguration() throws Exception {
        security.onAdminRemoval(false, null);
        new DeviceAdmin().onDisableRequested(service, new Intent());
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        assertNull(shadowOf(dpm).getLastSetPassword());
    }
}
