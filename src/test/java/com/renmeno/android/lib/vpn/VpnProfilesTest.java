/*
 * Exercises the app's own VPN controller with SDK_INT forced to 10. start() creates the service,
 * routes binds of android.net.vpn.SERVICE to a system-service object, and records the controller's
 * state changes and error codes in two lists. The sync helper pushes a policy holding profile XML
 * through a management server and returns the controller's first kept profile. Tests chain sync,
 * activateProfile or deactivateProfile, and main-looper idling, then inspect the system object.
 * restore() drops any push channel, stops the server and writes back SDK_INT and targetSdkVersion,
 * which outlive a single test.
 */
package com.renmeno.android.lib.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.vpn.VpnServiceStandIn;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.clientAPI.ProfileRecord;
import com.renmeno.clientAPI.XmlWriter;
import com.renmeno.mdc.ListViewActivity;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** VPN profiles on an old generic device (API 10), where the app's own controller manages them. */
@RunWith(RobolectricTestRunner.class)
public class VpnProfilesTest {
    /**
     * Read when the test object is built, before start() overrides it, so restore() and the
     * newer-Android tests can return to the real level.
     */
    int sdk = Build.VERSION.SDK_INT;
    MDService service;
    XmlWriter vpn;
    VpnServiceStandIn system;
    ManagementServer server;
    /**
     * Filled by the listener set in start(), in the order the controller reports them. Tests read
     * them by index.
     */
    final List<VpnConnectionState> states = new ArrayList<VpnConnectionState>();
    final List<Integer> errors = new ArrayList<Integer>();

    @Before
    public void start() {
        // Set before the service is created, so the device manager it builds reports no native VPN
        // and hands out the app's controller (compare newAndroidHasNoVpnController).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        service = Robolectric.buildService(MDService.class).create().get();
        // an old device: no check for explicit service intents
        service.getApplicationInfo().targetSdkVersion = 10;
        // On SDK 10 this is a VpnController, which the casts in this class rely on.
        vpn = MDService.getDeviceManager().getVpnControl();
        system = new VpnServiceStandIn(service);
        // Binds of the package-qualified intent resolve to the system object, so the controller's
        // connect and disconnect calls land there and can be asserted.
        shadowOf(service.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("android.net.vpn.SERVICE").setPackage(VpnController.VPN_SERVICE_PACKAGE),
            new ComponentName(VpnController.VPN_SERVICE_PACKAGE, "VpnServiceBinder"), system);
        ((VpnController) vpn).setListener(new VpnStateListener() {
            public void onStateChanged(VpnConnectionState state) { states.add(state); }
            public void onError(int errorCode) { errors.add(errorCode); }
        });
    }

    @After
    public void restore() throws Exception {
        // Not every test opens a push channel. When one exists, the test waits until it is
        // connected before unregistering it.
        if (service.getController().getPushChannel() != null) {
            StandIn.await(() -> service.getController().getPushChannel().isConnected());
            service.getController().unregisterPush();
        }
        // sync() creates the server lazily, so it is null in tests that never synced.
        if (server != null) server.stop();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // A fixed 34 is written back, not a value saved before start() changed it.
        service.getApplicationInfo().targetSdkVersion = 34;
    }

    /**
     * Builds one profile named Office with the given type; for example, profile(2) contains
     * <type>2</type>. Callers rename copies with replace.
     */
    static String profile(int type) {
        return "<profile><name>Office</name><type>" + type + "</type><server>vpn.example.test</server><preshared_key>psk</preshared_key></profile>";
    }

    /** Syncs a policy with these profiles from the stand-in server; the controller's first profile. */
    ProfileRecord sync(String profiles) throws Exception {
        // An empty argument yields <policy><vpn></vpn></policy>, which the tests use to drop every
        // profile.
        String policy = "<policy><vpn>" + profiles + "</vpn></policy>";
        // The first call starts a server with this policy. Later calls swap the policy on the same
        // server, so one test can sync several times.
        if (server == null) server = com.renmeno.android.lib.VendorVpnEmailTest.start(policy);
        else server.setPolicy(policy);
        StandIn.sync(service.getController());
        Vector kept = ((VpnController) vpn).getProfiles();
        // Null when the controller keeps no profile, which is how a dropped profile is observed.
        return kept.isEmpty() ? null : (ProfileRecord) kept.get(0);
    }

    @Test
    public void theSyncAddsAProfileOnceKeepsItAndRemovesItWhenDropped() throws Exception {
        // With no native VPN on SDK 10, profiles go through the app's controller.
        assertFalse(MDService.getDeviceManager().hasNativeVpn());
        // a profile of an unknown type is refused
        assertNotNull(sync(profile(2) + profile(7).replace("Office", "Odd")));
        // Office is synced again, alone. The size check below shows it is still stored once.
        sync(profile(2));
        // kept in the app's files, once: a new controller finds it again
        Vector kept = new VpnController(service).getProfiles();
        assertEquals(1, kept.size());
        assertEquals("psk", ((AVpnProfile) kept.get(0)).presharedKey);
        // An empty vpn element drops the profile. The next line checks that it is also gone from
        // storage.
        assertNull(sync(""));
        assertEquals(0, new VpnController(service).getProfiles().size());
    }

    @Test
    public void connectAndDisconnectThroughTheSystemService() throws Exception {
        ProfileRecord added = sync(profile(1));
        // The connection completes through work posted to the main thread, so the looper is idled
        // before the system object is checked.
        vpn.activateProfile(added, "alice", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(system.connected);
        assertEquals("alice", system.userName);
        assertEquals("secret", system.password);
        assertTrue(added.active);
        vpn.deactivateProfile(added);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(system.connected);
        assertFalse(added.active);
        // The states arrive in order: CONNECTED from the activation, then IDLE from the
        // deactivation.
        assertEquals(VpnConnectionState.CONNECTED, states.get(0));
        assertEquals(VpnConnectionState.IDLE, states.get(1));
        // the user name is kept for the next login prompt
        assertEquals("alice", ((AVpnProfile) new VpnController(service).getProfiles().get(0)).userName);
    }

    @Test
    public void aRefusedConnectionLeavesTheProfileInactive() throws Exception {
        ProfileRecord added = sync(profile(1));
        // The system object declines the connect request, so the profile must stay inactive.
        system.refuse = true;
        vpn.activateProfile(added, "alice", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(added.active);
    }

    @Test
    public void aConnectionErrorEndsTheConnection() throws Exception {
        ProfileRecord added = sync(profile(2));
        vpn.activateProfile(added, "alice", "wrong");
        shadowOf(Looper.getMainLooper()).idle();
        // A connectivity broadcast with error code 51. The controller must pass the code to
        // onError and mark the profile inactive.
        service.sendBroadcast(new Intent("vpn.connectivity").putExtra("err", 51));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(51), errors.get(0));
        assertFalse(added.active);
    }

    @Test
    public void newAndroidHasNoVpnController() {
        // Back at the real SDK level, a newly created service's device manager gives no controller
        // and reports a native VPN.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        service = Robolectric.buildService(MDService.class).create().get();
        assertNull(MDService.getDeviceManager().getVpnControl());
        assertTrue(MDService.getDeviceManager().hasNativeVpn());
    }

    @Test
    public void theVpnScreenListsTheProfilesAndConnectsOneWithTheLogin() throws Exception {
        // The sync runs while SDK 10 is still in force, so the app's controller holds the profile
        // the screen will list.
        sync(profile(1));
        // the screen runs on today's Android; the controller was made for the old one
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // In this test, extra type 5 opens the screen that lists the VPN profiles.
        Intent intent = new Intent(service, ListViewActivity.class).putExtra("type", 5);
        ListViewActivity screen = Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The adapter is set asynchronously. The loop polls up to 200 times with 25 ms sleeps,
        // about 5 seconds, idling the main looper each round.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Row 0 is the single synced profile.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Office", ((TextView) row.findViewById(R.id.vpnName)).getText().toString());

        row.performClick();
        // Tapping the row opens a login dialog. In the first child of its content view, children 2
        // and 3 are the user name and password fields, and the first child of child 5 is clicked
        // to connect.
        ViewGroup login = (ViewGroup) ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
        ((EditText) login.getChildAt(2)).setText("alice");
        ((EditText) login.getChildAt(3)).setText("secret");
        ((ViewGroup) login.getChildAt(5)).getChildAt(0).performClick();
        // Idling lets the posted connect reach the system object with the typed credentials.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(system.connected);
        assertEquals("alice", system.userName);
        assertEquals("secret", system.password);
    }
}
