package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Network, cell, Wi-Fi and location reports, the registration's device info, and open Wi-Fi under the policy. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReportsTest {
    ManagementServer server;
    MDService service;
    SyncController controller;
    WifiManager wifi;

    @Before
    public void start() throws Exception {
        server = StandIn.start(StandIn.POLICY);
        service = Robolectric.buildService(MDService.class).create().get();
        controller = service.getController();
        wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void stop() throws Exception {
        // When a push channel exists, teardown waits until it is connected, so unregistering acts
        // on a finished connection.
        if (controller.getPushChannel() != null)
            StandIn.await(() -> controller.getPushChannel().isConnected());
        controller.unregisterPush();
        server.stop();
    }

    /**
     * Each report is a map of string fields with a type entry. This returns true as soon as any
     * report of that type holds exactly the value under the key; a report lacking the key never
     * matches.
     */
    boolean reported(String type, String key, String value) {
        for (Map<String, String> report : server.reports)
            if (type.equals(report.get("type")) && value.equals(report.get(key)))
                return true;
        return false;
    }

    @Test
    public void wifiScanAndCellChangesReachTheServer() throws Exception {
        StandIn.sync(controller);
        service.sendBroadcast(joined("Office", "00:11:22:33:44:55", 0));
        ShadowLooper.idleMainLooper();
        // The joined broadcast should produce a wifi report carrying both the access point's bssid
        // and its ssid.
        assertTrue(StandIn.await(() -> reported("wifi", "bssid", "00:11:22:33:44:55") && reported("wifi", "ssid", "Office")));

        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "66:77:88:99:aa:bb", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        service.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        // Scan reports number their fields by position in the scan list: ssid0 is the first
        // result, Cafe, and bssid1 is the second, Office.
        assertTrue(StandIn.await(() -> reported("scan", "ssid0", "Cafe") && reported("scan", "bssid1", "00:11:22:33:44:55")));

        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The test expects mcc 310, the first three digits of this operator string.
        shadowOf(tm).setSimOperator("310260");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // newInstance sets no type names, so they are written by reflection; the report's net
        // field is expected to read LTE.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 5678);
        shadowOf(tm).setCellLocation(cell);
        // Cell id 5678 and area 1234 come from the GSM location set above, and mcc comes from the
        // operator set earlier.
        assertTrue(StandIn.await(() -> reported("cell", "cid", "5678") && reported("cell", "lac", "1234")
                && reported("cell", "mcc", "310") && reported("cell", "net", "LTE")));
    }

    @Test
    public void locationFixesReachTheServer() throws Exception {
        StandIn.sync(controller);
        LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(32.0853, 34.7818));
        // The main looper's clock moves 61 seconds between the two fixes. The assertion takes the
        // latitude from the first fix and the longitude from the second, so both must have been
        // reported.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        shadowOf(locations).simulateLocation(fix(32.1093, 34.8555));
        ShadowLooper.idleMainLooper();
        assertTrue(StandIn.await(() -> reported("location", "lat", "32.0853") && reported("location", "lon", "34.8555")));
    }

    @Test
    public void registrationCarriesDeviceInfoAndRootState() throws Exception {
        // A sticky broadcast stays readable after it is sent, so the level can be picked up at
        // registration; it is expected there as 80.
        service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // The device id set below is expected in the registration under imei, and reading it needs
        // this permission.
        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSimOperatorName("Stand-in Mobile");
        StandIn.sync(controller);

        // The first stored report is the registration from the sync above.
        Map<String, String> registration = server.reports.get(0);
        assertNotNull(registration.get("model"));
        assertEquals("80", registration.get("battery"));
        assertEquals("Stand-in Mobile", registration.get("carrier"));
        assertEquals("false", registration.get("rooted"));
        assertEquals("false", registration.get("roaming"));
        assertEquals("356938035643809", registration.get("imei"));
        assertNotNull(registration.get("storage_total"));

        // the phone reports GSM strength 15 (of 31): the registration after a failed sync carries it
        awaitPhoneListener(tm);
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-83, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        server.setFailing(true);
        StandIn.sync(controller);
        server.setFailing(false);
        StandIn.sync(controller);
        // This picks the last report with a model field, which is the newest registration. The
        // value 48 is 15 of 31 as a whole percentage: 1500 / 31 = 48.4, rounded down.
        assertEquals("48", server.reports.stream().filter(r -> r.containsKey("model")).reduce((a, b) -> b).get().get("signal"));
    }

    @Test
    public void anUnknownGsmStrengthIsNoReading() throws Exception {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        awaitPhoneListener(tm);
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-83, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        // then the radio reports 99, GSM's value for an unknown strength: the registration keeps the 15 (of 31)
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        StandIn.sync(controller);
        // The same last-registration lookup still finds 48, the reading of 15, not anything from
        // the later unknown value.
        assertEquals("48", server.reports.stream().filter(r -> r.containsKey("model")).reduce((a, b) -> b).get().get("signal"));
    }

    @Test
    public void openWifiIsLeftWhenThePolicyAllowsOnlySecuredOnes() throws Exception {
        server.setPolicy(StandIn.POLICY.replace("</policy>", "<security><unsecured_wifi>0</unsecured_wifi></security></policy>"));
        StandIn.sync(controller);
        wifi.setWifiEnabled(true);
        WifiConfiguration cafe = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs wrapped in double quotes.
        cafe.SSID = "\"Cafe\"";
        int id = wifi.addNetwork(cafe);
        // The scan lists Cafe with only [ESS] and no security capability, which marks it as open.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "66:77:88:99:aa:bb", "[ESS]", -60, 2412)));

        service.sendBroadcast(joined("Cafe", "66:77:88:99:aa:bb", id));
        ShadowLooper.idleMainLooper();

        // Joining it under its configured id ends with that configuration removed, leaving no
        // saved networks.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    /** The phone listener is registered on its own thread. */
    static void awaitPhoneListener(TelephonyManager tm) throws Exception {
        // Asks the telephony shadow, through reflection, for listeners registered for signal
        // strengths, and polls until one exists.
        assertTrue(StandIn.await(() -> ReflectionHelpers.<Iterable<?>>callInstanceMethod(shadowOf(tm), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)).iterator().hasNext()));
    }

    /** The broadcast of a joined Wi-Fi network, which is also the connection the Wi-Fi manager reports. */
    Intent joined(String ssid, String bssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        // The same WifiInfo becomes the manager's connection, so code that queries WifiManager
        // sees the network the broadcast announces.
        shadowOf(wifi).setConnectionInfo(info);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        changed.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        return changed;
    }

    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // Both timestamps come from the current clocks, so the fix carries the present time in
        // wall-clock and elapsed-realtime form.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }
}
