/*
 * Robolectric tests that sync security policies to the running app and check what it changes on
 * the device: Bluetooth, camera, Wi-Fi, global and secure settings. Restrictions inside a
 * condition, either a daily time window or an area, apply only while the condition holds. Later
 * broadcasts, such as the Wi-Fi state change, SECURITY_TIME_ALERT or SECURITY_PROXIMITY_ALERT,
 * make the app enforce them again. Each test starts a ManagementServer and launches the app
 * against it.
 */
package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.RestrictionCondition;

import com.renmeno.mdc.MDService;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The device restrictions of the policy, from the app's start with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRestrictionsTest {
    ManagementServer server;
    MDService service;
    WifiManager wifi;

    @Before
    public void start() throws Exception {
        server = StandIn.start("<policy/>");
        StandIn.launch(server);
        service = MDService.getInstance();
        wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void stop() throws Exception {
        StandIn.stop(server);
    }

    /**
     * Wraps the given elements in the policy's security element and hands the document to
     * StandIn.sync.
     */
    void sync(String security) throws Exception {
        StandIn.sync(server, "<policy><security>" + security + "</security></policy>");
    }

    /** The condition of a daily window from now+offset hours lasting one hour. */
    static String window(int fromHours) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, fromHours);
        return String.format("<condition><start>%tR</start><end>%tR</end></condition>", start, start.getTimeInMillis() + 3600000);
    }

    @Test
    public void policyTurnsBluetoothAndCameraOffInItsTimeWindow() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
        BluetoothAdapter.getDefaultAdapter().enable();
        // The window starts three hours ahead, so the camera and Bluetooth must stay as they were.
        // The next sync sends only a window that starts now, after which both restrictions must be
        // in force.
        sync(window(3) + "<bluetooth>0</bluetooth><camera>0</camera>");
        assertFalse(dpm.getCameraDisabled(MDService.getDeviceManager().getAdminComponent()));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        sync(window(0));
        assertTrue(dpm.getCameraDisabled(MDService.getDeviceManager().getAdminComponent()));
        // Bluetooth goes off asynchronously, so await polls for it.
        assertTrue(StandIn.await(() -> !BluetoothAdapter.getDefaultAdapter().isEnabled()));
    }

    @Test
    public void wifiOffIsEnforcedAndReEnforcedOnTheSystemBroadcast() throws Exception {
        wifi.setWifiEnabled(true);
        sync("<wifi message=\"Wi-Fi is not allowed\">0</wifi>");
        assertFalse(wifi.isWifiEnabled());

        // Wi-Fi is switched back on by hand. The WIFI_STATE_CHANGED broadcast, once the looper
        // runs, must make the app switch it off again.
        wifi.setWifiEnabled(true);
        service.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void timeWindowSwitchesTheRestrictionOnAndOff() throws Exception {
        wifi.setWifiEnabled(true);
        sync(window(3) + "<wifi>0</wifi>");
        assertTrue("outside the window Wi-Fi stays as the user left it", wifi.isWifiEnabled());

        sync(window(0));
        assertFalse("inside the window Wi-Fi is switched off", wifi.isWifiEnabled());

        // the alarm of the window end arrives after the window has passed
        sync(window(-2));
        // window(-2) ran from two hours ago to one hour ago. When the time alert arrives, Wi-Fi
        // switched on by hand must be left on.
        wifi.setWifiEnabled(true);
        service.sendBroadcast(new Intent("SECURITY_TIME_ALERT"));
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void timeAlertOfAStartPassedThisHourIsSetForTomorrow() throws Exception {
        // A one-minute window that began two minutes ago has already passed. The next scheduled
        // alarm must therefore lie in the future rather than at the past start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -2);
        sync(String.format("<condition><start>%tR</start><end>%tR</end></condition>", start, start.getTimeInMillis() + 60000));
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void screenLockWithoutAPasswordPolicy() throws Exception {
        // Passes null for both optional constructor arguments and for the second argument. The
        // test passes if no exception is thrown.
        new ASecurity(service, null, null).setScreenLock(true, null);
    }

    @Test
    public void timeWindowOverMidnight() throws Exception {
        // A 22:00 to 06:00 window crosses midnight. condition.a must return true for 23:00 and for
        // 05:00 on the start's day, and false at noon.
        RestrictionCondition condition = new RestrictionCondition();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 22);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 6);
        condition.a = new RestrictionCondition.TimeWindow(start, end);
        Calendar at = (Calendar) start.clone();
        at.set(Calendar.HOUR_OF_DAY, 23);
        assertTrue(condition.a(at.getTime()));
        at.set(Calendar.HOUR_OF_DAY, 5);
        assertTrue(condition.a(at.getTime()));
        at.set(Calendar.HOUR_OF_DAY, 12);
        assertFalse(condition.a(at.getTime()));
    }

    @Test
    public void settingsAreWritten() throws Exception {
        // Airplane mode and adb are switched on first, so writes of 0 are visible.
        Settings.Global.putInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.Global.putInt(service.getContentResolver(), "adb_enabled", 1);
        // unknown_sources 2 must write 1 to install_non_market_apps. roaming 0, adb 0 and airplane
        // false must write 0 to their settings.
        sync("<roaming>0</roaming><unknown_sources>2</unknown_sources><adb>0</adb><airplane>false</airplane>");
        assertEquals(0, Settings.Global.getInt(service.getContentResolver(), "data_roaming"));
        assertEquals(1, Settings.Global.getInt(service.getContentResolver(), "install_non_market_apps"));
        assertEquals(0, Settings.Global.getInt(service.getContentResolver(), "adb_enabled"));
        assertEquals(0, Settings.Global.getInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
    }

    @Test
    public void locationOffWritesTheLocationMode() throws Exception {
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, location 0 must set the secure location_mode to 0.
        sync("<location>0</location>");
        assertEquals(0, Settings.Secure.getInt(service.getContentResolver(), "location_mode"));
    }

    @Test
    public void areaConditionFollowsTheProximityAlert() throws Exception {
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.0);
        here.setLongitude(11.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        wifi.setWifiEnabled(true);
        // The area's centre is half a degree of latitude, about 55 km, from the simulated
        // position. Wi-Fi therefore stays as the user set it until an entering alert arrives.
        sync("<condition><latitude>48.5</latitude><longitude>11.0</longitude><radius>1000</radius></condition><wifi>0</wifi>");
        assertTrue("outside the area the user decides", wifi.isWifiEnabled());

        // The entering intent is addressed to the app's own package and carries
        // KEY_PROXIMITY_ENTERING true, the extra a proximity alert carries.
        Intent entering = new Intent("SECURITY_PROXIMITY_ALERT").setPackage(service.getPackageName());
        entering.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
        service.sendBroadcast(entering);
        ShadowLooper.idleMainLooper();
        assertFalse("inside the area Wi-Fi is switched off", wifi.isWifiEnabled());
    }
}
