package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.AppException;
import android.support.v7.ao;

import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.motorola.app.admin.DevicePolicyManagerExt;
import com.motorola.app.admin.L2tpIpsecPskConfig;
import com.renmeno.android.lib.HTC.HtcEasAccountConfig;
import com.renmeno.android.lib.HTC.HtcVpnProfileHandler;
import com.renmeno.android.lib.HTC.MDHtcEDM;
import com.renmeno.android.lib.Sony.SonyAdmin;
import com.renmeno.android.lib.Sony.SonyEmailController;
import com.renmeno.android.lib.Sony.SonyVpnController;
import com.renmeno.android.lib.vpn.MotorolaVpnAdapter;
import com.renmeno.clientAPI.ProfileRecord;
import com.renmeno.clientAPI.XmlWriter;
import com.renmeno.gateservice.ICTGateServiceProxy;
import com.renmeno.mdc.MDService;
import com.renmeno.safeservice.CTSafeEmailConfig;
import com.renmeno.safeservice.SafeServiceProxy;
import com.sonymobile.enterprise.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The vendor VPN and e-mail controllers, each against its device API's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VendorVpnEmailTest {
    MDService service;
    ComponentName admin;

    @Before
    public void start() {
        service = Robolectric.buildService(MDService.class).create().get();
        admin = MDService.getDeviceManager().getAdminComponent();
        shadowOf((DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        DevicePolicyManagerExt.vpns.clear();
        Configuration.vpns.clear();
        Configuration.easAccounts.clear();
        HtcMdmApi.vpns.clear();
        HtcMdmApi.easAccounts.clear();
    }

    static ProfileRecord profile(int type) {
        ProfileRecord p = new ProfileRecord();
        p.type = type;
        p.name = "Office";
        p.server = "vpn.example.test";
        p.userName = "dana";
        p.presharedKey = "psk";
        p.secret = "l2tp";
        return p;
    }

    static ao exchange() {
        ao account = new ao();
        account.b = 4;
        account.c = "Work";
        account.g = "dana@corp.test";
        account.h = "mail.corp.test";
        account.e = "pw";
        account.j = true;
        return account;
    }

    @Test
    public void motorolaAddsAndRemovesAVpn() throws Exception {
        XmlWriter vpn = new MotorolaVpnAdapter(new MotorolaEDM(service, admin));
        ProfileRecord added = vpn.addProfile(profile(2));
        L2tpIpsecPskConfig config = (L2tpIpsecPskConfig) DevicePolicyManagerExt.vpns.get(0);
        assertEquals(added.id, config.id);
        assertEquals("psk", config.presharedKey);
        assertTrue(config.secretEnabled);
        vpn.removeProfile(added);
        assertEquals(0, DevicePolicyManagerExt.vpns.size());
    }

    @Test
    public void sonyAddsAndRemovesVpnsAndRefusesAnUnknownType() throws Exception {
        XmlWriter vpn = new SonyVpnController(service, new SonyAdmin(service, admin, 7));
        assertEquals(1, vpn.getCapability());
        vpn.addProfile(profile(2));
        assertEquals("psk", Configuration.vpns.get("Office")[3]);
        vpn.removeProfile(profile(2));
        assertTrue(Configuration.vpns.isEmpty());
        try {
            vpn.addProfile(profile(9));
            throw new AssertionError("added");
        } catch (Exception e) {
            assertTrue(e instanceof AppException);
        }
    }

    @Test
    public void sonyAddsAndRemovesAnExchangeAccount() throws Exception {
        SonyEmailController email = new SonyEmailController(service, null, new SonyAdmin(service, admin, 7));
        ao added = email.addAccount(exchange());
        assertEquals(443, added.i);
        assertEquals("pw", Configuration.easAccounts.get("dana@corp.test")[2]);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        email.removeAccount(added);
        assertNull(Configuration.easAccounts.get("dana@corp.test"));
    }

    @Test
    public void htcAddsAVpnAndRemovesItWhenTheDeviceAnswers() throws Exception {
        XmlWriter vpn = new HtcVpnProfileHandler(new MDHtcEDM(service, admin));
        ProfileRecord added = vpn.addProfile(profile(1));
        assertEquals("Office", added.id);
        assertEquals("PPTP", HtcMdmApi.vpns.get(0).type);
        vpn.removeProfile(added);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HtcMdmApi.vpns.isEmpty());
        assertNull(vpn.addProfile(profile(5)));
    }

    @Test
    public void htcAddsAnExchangeAccount() throws Exception {
        HtcEasAccountConfig email = new HtcEasAccountConfig(service, null, new MDHtcEDM(service, admin));
        assertEquals("Work", email.addAccount(exchange()).a);
        assertEquals("dana@corp.test", HtcMdmApi.easAccounts.get(0).email);
        assertEquals("mail.corp.test", HtcMdmApi.easAccounts.get(0).host);
        assertEquals("pw", HtcMdmApi.easAccounts.get(0).password);
    }

    @Test
    public void samsungProvisionsVpnsAndExchangeThroughTheSafeService() throws Exception {
        SafeServiceProxy safe = new SafeServiceProxy(null);
        VendorDevice.companion(VendorDevice.SAMSUNG_PLATFORM, "com.renmeno.safeservice",
                "com.renmeno.safeservice.ICTSafeService", safe);
        VendorDevice.start();
        XmlWriter vpn = MDService.getDeviceManager().getVpnControl();
        ProfileRecord added = vpn.addProfile(profile(2));
        assertEquals(Arrays.asList("Office", "vpn.example.test", "psk"), safe.vpns.get(added.vpnName).subList(0, 3));
        vpn.removeProfile(added);
        assertTrue(safe.vpns.isEmpty());

        MDService.getDeviceManager().getEmailConfig().addAccount(exchange());
        CTSafeEmailConfig config = safe.getEmailConfigs()[0];
        assertEquals("mail.corp.test", config.serverAddress);
        assertEquals("pw", config.password);
        assertEquals(1, config.securityType);
    }

    @Test
    public void lgAddsAnEncryptedVpnWhenTheDeviceAnswersAndRemovesIt() throws Exception {
        ICTGateServiceProxy gate = new ICTGateServiceProxy(null);
        VendorDevice.companion(VendorDevice.LG_PLATFORM, "com.renmeno.gateservice",
                "com.renmeno.gateservice.ICTGateService", gate);
        MDService lg = VendorDevice.start();
        XmlWriter vpn = MDService.getDeviceManager().getVpnControl();
        ProfileRecord profile = profile(1);
        profile.encryptionEnabled = true;
        // adding waits for the device's result broadcast
        Future<ProfileRecord> adding = Executors.newSingleThreadExecutor().submit(() -> vpn.addProfile(profile));
        VendorSecurityTest.waitFor(() -> !gate.vpnRequests.isEmpty());
        lg.sendBroadcast(new Intent("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT")
                .putExtra("configCommand", "add").putExtra("configResult", "success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Office", adding.get(5, TimeUnit.SECONDS).id);
        assertTrue(gate.vpnRequests.get(0).encryptionEnabled);
        vpn.removeProfile(profile);
        assertTrue(gate.vpnRequests.isEmpty());
    }
}
