/*
 * Launches the app from its launcher against a ManagementServer serving POLICY, and checks that
 * each device kind ends up holding the policy's VPN profiles and Exchange accounts in its own API.
 * Before each test the static MDService instance and every fake API's lists are cleared. After
 * each test the device switches are reset, a connected push channel is unregistered and the server
 * is stopped. syncsThePolicy holds the shared path: launch, wait for two profiles and two
 * accounts, sync again, then serve the policy without the L2TP profile and wait until one profile
 * is left. runUntil turns the main looper and answers each credentials prompt through
 * enterCredentials, which is how the password pw reaches the device APIs.
 */
package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.htc.support.HtcBuild;
import com.motorola.app.admin.DevicePolicyManagerExt;
import com.renmeno.gateservice.ICTGateServiceProxy;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.StartApp;
import com.renmeno.mdc.SyncController;
import com.renmeno.mdc.tatamdm.R;
import com.renmeno.safeservice.SafeServiceProxy;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;
import com.sonymobile.enterprise.Configuration;
import com.sonymobile.enterprise.DevicePolicies;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The policy's VPN profiles and Exchange accounts reach each device kind's API through the sync, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class VendorVpnEmailTest {
    /**
     * A separate constant so that POLICY.replace(L2TP, "") cuts exactly this profile out for the
     * removal step.
     */
    static final String L2TP = "<profile><name>Lab</name><type>2</type><server>l2tp.corp.test</server>"
            + "<preshared_key>psk</preshared_key><secret>l2tp</secret></profile>";
    /**
     * Two VPN profiles of types 1 and 2, and two Exchange accounts: the first has ssl 1, the
     * second a domain and no ssl element.
     */
    static final String POLICY = "<policy><vpn><profile><name>Office</name><type>1</type><server>pptp.corp.test</server>"
            + "<encryption>1</encryption></profile>" + L2TP + "</vpn><exchange>"
            + "<account><name>Work</name><email>dana@corp.test</email><host>mail.corp.test</host><ssl>1</ssl></account>"
            + "<account><name>Lab mail</name><email>lab@corp.test</email><host>mail.corp.test</host><domain>CORP</domain></account>"
            + "</exchange></policy>";
    /**
     * Kept as fields so leaveTheDevice can stop the server and end the push channel; either stays
     * null when a test fails before setting it.
     */
    ManagementServer server;
    SyncController controller;

    @Before
    public void clearTheDevices() {
        // a new app process: no service left from the last test's device
        ReflectionHelpers.setStaticField(MDService.class, "instance", null);
        // The fake APIs keep these lists in static fields, so each test starts counting from zero.
        DevicePolicyManagerExt.vpns.clear();
        DevicePolicyManagerExt.emailAccounts.clear();
        Configuration.vpns.clear();
        Configuration.easAccounts.clear();
        HtcMdmApi.vpns.clear();
        HtcMdmApi.easAccounts.clear();
    }

    @After
    public void leaveTheDevice() throws Exception {
        DevicePolicies.onDevice = false;
        HtcBuild.sdkApiLevel = null;
        DevicePolicyManagerExt.onDevice = false;
        // (a sync that waits on a prompt holds the controller: then there is no push channel to end)
        if (controller != null && controller.getPushChannel() != null) {
            StandIn.await(() -> controller.getPushChannel().isConnected());
            controller.unregisterPush();
        }
        // Null when a test never started a server.
        if (server != null) server.stop();
    }

    /**
     * From the launcher (the main screen syncs) until the device holds both profiles and both
     * accounts; a second sync adds nothing twice, and one without the L2TP profile removes it.
     */
    void syncsThePolicy(Callable<Integer> vpns, Callable<Integer> accounts) throws Exception {
        server = start(POLICY);
        StartApp.openNext(StartApp.launch());
        controller = MDService.getInstance().getController();
        // Waits rather than asserting at once, because the first sync needs the looper turned and
        // the prompts answered.
        runUntil(() -> vpns.call() == 2 && accounts.call() == 2);
        StandIn.sync(controller);
        // After the second sync there must still be exactly two of each, so applying the same
        // policy twice adds nothing.
        assertEquals(2, (int) vpns.call());
        assertEquals(2, (int) accounts.call());
        // The next sync serves the policy without the L2TP profile; only the profile count is
        // awaited, and the accounts are not checked here.
        server.setPolicy(POLICY.replace(L2TP, ""));
        StandIn.sync(controller);
        runUntil(() -> vpns.call() == 1);
    }

    /** The stand-in server, once other runs on this machine have let its ports go. */
    public static ManagementServer start(String policy) throws Exception {
        // Retries every 300 ms on BindException and rethrows the 201st failure, about a minute of
        // waiting; any other exception leaves at once.
        for (int i = 0; ; i++) {
            try {
                return StandIn.start(policy);
            } catch (java.net.BindException e) {
                if (i == 200) throw e;
                Thread.sleep(300);
            }
        }
    }

    /** Runs the main looper until done (up to a minute), answering each credentials prompt. */
    static void runUntil(Callable<Boolean> done) throws Exception {
        // 2400 rounds with a 25 ms sleep make up the minute; each round drains the main looper
        // first, so queued sync steps run before done is asked again.
        for (int i = 0; i < 2400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each started activity is taken off the shadow's queue; only the credentials activity
            // is answered, and any other is dropped.
            Intent next = shadowOf(VendorDevice.app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MDGetCredentials.MDGetCredendialsActivity.class.getName()))
                enterCredentials(next);
            Thread.sleep(25);
        }
        // Fails on the last check when the minute runs out.
        assertTrue(done.call());
    }

    /** A wrong address is refused and asked again; then the policy's address with a password. */
    static void enterCredentials(Intent prompt) {
        // setup takes the activity through create, start and resume with the prompt intent, so its
        // views and extras are ready.
        Activity activity = Robolectric.buildActivity(MDGetCredentials.MDGetCredendialsActivity.class, prompt).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.emailInfoEmail);
        email.setText("not-an-address");
        activity.findViewById(R.id.buttonOK).performClick();
        // The malformed address is refused and the activity stays open.
        assertFalse(activity.isFinishing());
        // The prompt's own email extra is the address that passes, paired with the password pw
        // that the lg and motorola tests check later.
        email.setText(prompt.getStringExtra("email"));
        ((EditText) activity.findViewById(R.id.emailInfoPassword)).setText("pw");
        activity.findViewById(R.id.buttonOK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void samsung() throws Exception {
        SafeServiceProxy safe = new SafeServiceProxy(null);
        VendorDevice.companion(VendorDevice.SAMSUNG_PLATFORM, "com.renmeno.safeservice",
                "com.renmeno.safeservice.ICTSafeService", safe);
        // The counts come from the proxy: the size of its vpns map and the length of its email
        // config array.
        syncsThePolicy(() -> safe.vpns.size(), () -> safe.getEmailConfigs().length);
        // The first VPN entry must hold the Office name, its server and true from encryption 1.
        assertEquals(Arrays.asList("Office", "pptp.corp.test", true), safe.vpns.values().iterator().next().subList(0, 3));
        assertEquals("mail.corp.test", safe.getEmailConfigs()[0].serverAddress);
        // securityType 1 follows from the first account's ssl 1.
        assertEquals(1, safe.getEmailConfigs()[0].securityType);
    }

    @Test
    public void lg() throws Exception {
        ICTGateServiceProxy gate = new ICTGateServiceProxy(null);
        VendorDevice.companion(VendorDevice.LG_PLATFORM, "com.renmeno.gateservice",
                "com.renmeno.gateservice.ICTGateService", gate);
        syncsThePolicy(() -> gate.vpnRequests.size(), () -> gate.exchangeConfigs.size());
        // encryptionEnabled on the first request comes from the Office profile's encryption 1.
        assertTrue(gate.vpnRequests.get(0).encryptionEnabled);
        assertEquals("pw", gate.exchangeConfigs.get(0).password);
    }

    /** An LG VPN request whose answer does not come ends when its thread is interrupted. */
    @Test
    public void lgVpnWaitEndsOnInterrupt() throws Exception {
        ICTGateServiceProxy gate = new ICTGateServiceProxy(null);
        VendorDevice.companion(VendorDevice.LG_PLATFORM, "com.renmeno.gateservice",
                "com.renmeno.gateservice.ICTGateService", gate);
        VendorDevice.start();
        com.renmeno.clientAPI.ProfileRecord office = new com.renmeno.clientAPI.ProfileRecord();
        office.name = "Office";
        office.type = 1;
        // the answer waits on the main looper, which is not run here
        Thread add = new Thread(() -> {
            try {
                // Any exception, including one the interrupt may cause, is swallowed; only whether
                // the thread ends is checked.
                MDService.getDeviceManager().getVpnControl().addProfile(office);
            } catch (Exception e) {
            }
        });
        add.setDaemon(true);
        add.start();
        // The interrupt is sent only once the request has reached the proxy.
        StandIn.await(() -> gate.vpnRequests.size() == 1);
        add.interrupt();
        // join waits at most 5 s; a thread still alive then means the wait ignored the interrupt.
        add.join(5000);
        assertFalse(add.isAlive());
    }

    @Test
    public void sony() throws Exception {
        DevicePolicies.onDevice = true;
        syncsThePolicy(() -> Configuration.vpns.size(), () -> Configuration.easAccounts.size());
        // Configuration keys VPNs by name and accounts by email address; the Office profile's type
        // reads PPTP, and index 5 of the ssl account reads port 443.
        assertEquals("PPTP", Configuration.vpns.get("Office")[0]);
        assertEquals("443", Configuration.easAccounts.get("dana@corp.test")[5]);
    }

    @Test
    public void htc() throws Exception {
        HtcBuild.sdkApiLevel = "5.0";
        syncsThePolicy(() -> HtcMdmApi.vpns.size(), () -> HtcMdmApi.easAccounts.size());
        // HtcMdmApi keeps lists, so index 0 is the first profile and the first account stored.
        assertEquals("PPTP", HtcMdmApi.vpns.get(0).type);
        assertEquals("mail.corp.test", HtcMdmApi.easAccounts.get(0).host);
    }

    @Test
    public void motorola() throws Exception {
        DevicePolicyManagerExt.onDevice = true;
        // An active admin is set on the app's DevicePolicyManager before the sync, for the
        // DevicePolicyManagerExt path.
        shadowOf((DevicePolicyManager) VendorDevice.app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(VendorDevice.app(), DeviceAdmin.class));
        syncsThePolicy(() -> DevicePolicyManagerExt.vpns.size(), () -> DevicePolicyManagerExt.emailAccounts.size());
        assertEquals("pw", DevicePolicyManagerExt.emailAccounts.get(0).password);
        // a policy without the lab account removes it at the Motorola API
        StandIn.sync(server, POLICY.replace(L2TP, "").replaceAll("<account><name>Lab mail.*?</account>", ""));
        assertEquals(1, DevicePolicyManagerExt.emailAccounts.size());
        // The single account left must be the first one.
        assertEquals("dana@corp.test", DevicePolicyManagerExt.emailAccounts.get(0).emailAddress);
    }

    /** A plain device has no VPN controller, and its e-mail config's answer (not supported) stands: the sync goes on. */
    @Test
    public void plainDevice() throws Exception {
        server = start(POLICY);
        StartApp.openNext(StartApp.launch());
        controller = MDService.getInstance().getController();
        // A single explicit sync, with no counts to wait for, since this device keeps none.
        StandIn.sync(controller);
        assertNull(controller.getVpnController());
        assertEquals(0, controller.getStatus().a(0).b);
        // The policy's two Exchange accounts create no Android account on this device.
        assertEquals(0, AccountManager.get(VendorDevice.app()).getAccounts().length);
    }
}
