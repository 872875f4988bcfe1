package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.bb;

import com.renmeno.clientAPI.SecurityControl;
import com.renmeno.mdc.MDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DeviceRestrictionsTest {
    MDService service;
    SecurityControl security;
    WifiManager wifi;

    @Before
    public void start() {
        service = Robolectric.buildService(MDService.class).create().get();
        security = MDService.getDeviceManager().getDeviceSecurity();
        wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
    }

    /** A window from now+offset hours lasting one hour. */
    static bb window(int fromHours) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, fromHours);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        bb condition = new bb();
        condition.a = new bb.TimeWindow(start, end);
        return condition;
    }

    @Test
    public void wifiOffIsEnforcedAndReEnforcedOnTheSystemBroadcast() {
        wifi.setWifiEnabled(true);
        security.setWifiMode(0, "Wi-Fi is not allowed");
        assertFalse(wifi.isWifiEnabled());

        wifi.setWifiEnabled(true);
        service.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void timeWindowSwitchesTheRestrictionOnAndOff() throws Exception {
        wifi.setWifiEnabled(true);
        security.applyPolicy(window(3));
        security.setWifiMode(0, null);
        assertTrue("outside the window Wi-Fi stays as the user left it", wifi.isWifiEnabled());

        security.applyPolicy(window(0));
        assertFalse("inside the window Wi-Fi is switched off", wifi.isWifiEnabled());

        // the alarm of the window end arrives after the window has passed
        security.applyPolicy(window(-2));
        wifi.setWifiEnabled(true);
        service.sendBroadcast(new Intent("SECURITY_TIME_ALERT"));
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void timeWindowOverMidnight() throws Exception {
        bb condition = new bb();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 22);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 6);
        condition.a = new bb.TimeWindow(start, end);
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
        Settings.Global.putInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.Global.putInt(service.getContentResolver(), "adb_enabled", 1);
        security.setRoamingMode(0);
        security.setUnknownSourcesMode(2);
        security.setAdbAllowed(false);
        security.setAirplaneAllowed(false);
        assertEquals(0, Settings.Global.getInt(service.getContentResolver(), "data_roaming"));
        assertEquals(1, Settings.Global.getInt(service.getContentResolver(), "install_non_market_apps"));
        assertEquals(0, Settings.Global.getInt(service.getContentResolver(), "adb_enabled"));
        assertEquals(0, Settings.Global.getInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
    }

    @Test
    public void locationOffWritesTheLocationMode() throws Exception {
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        security.setLocationMode(0);
        assertEquals(0, Settings.Secure.getInt(service.getContentResolver(), "location_mode"));
    }

    @Test
    public void cameraIsBlockedThroughTheDeviceAdmin() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
        security.setScreenLock(false, null);
        assertTrue(dpm.getCameraDisabled(MDService.getDeviceManager().getAdminComponent()));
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
        bb area = new bb();
        area.b = new bb.Area(48.5, 11.0, 1000);
        security.applyPolicy(area);
        security.setWifiMode(0, null);
        assertTrue("outside the area the user decides", wifi.isWifiEnabled());

        Intent entering = new Intent("SECURITY_PROXIMITY_ALERT").setPackage(service.getPackageName());
        entering.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
        service.sendBroadcast(entering);
        ShadowLooper.idleMainLooper();
        assertFalse("inside the area Wi-Fi is switched off", wifi.isWifiEnabled());
    }
}
