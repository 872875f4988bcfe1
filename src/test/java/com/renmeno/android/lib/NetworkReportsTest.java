package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.AppList;
import android.support.v7.AppMap;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.renmeno.clientAPI.CellListener;
import com.renmeno.clientAPI.CellMonitor;
import com.renmeno.clientAPI.Contact;
import com.renmeno.clientAPI.NetworkState;
import com.renmeno.clientAPI.WifiConnectionInfo;
import com.renmeno.mdc.MDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkReportsTest {
    MDService service;
    WifiConnectionInfo connected;
    Contact cell;
    final CountDownLatch cellSeen = new CountDownLatch(1);

    final CellListener listener = new CellListener() {
        @Override
        public void onCellLocation(Contact c) {
            cell = c;
            cellSeen.countDown();
        }

        @Override
        public void onWifiConnected(WifiConnectionInfo info, AppMap cells) {
            connected = info;
        }

        @Override
        public void onWifiScanResults(AppList wifis, AppMap cells) {
        }
    };

    @Before
    public void start() {
        service = Robolectric.buildService(MDService.class).create().get();
    }

    @Test
    public void wifiConnectionIsReported() {
        CellMonitor monitor = MDService.getDeviceManager().getNetworkWatcher();
        monitor.setListener(listener);
        monitor.startWifiMonitoring();

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
        shadowOf(wifiInfo).setSSID("Office");
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        changed.putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo);
        service.sendBroadcast(changed);
        ShadowLooper.idleMainLooper();

        assertNotNull(connected);
        assertEquals("00:11:22:33:44:55", connected.bssid);
    }

    @Test
    public void cellChangeIsReported() throws Exception {
        CellMonitor monitor = MDService.getDeviceManager().getNetworkWatcher();
        monitor.setListener(listener);
        monitor.startCellMonitoring();
        Thread.sleep(300);

        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(1234, 5678);
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("310260");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(tm).setCellLocation(location);
        cellSeen.await(5, TimeUnit.SECONDS);
        assertNotNull(cell);
        assertEquals(5678, cell.cid);
        assertEquals(1234, cell.lac);
    }

    @Test
    public void deviceInfoAndRootState() throws Exception {
        NetworkState info = MDService.getDeviceManager().getNetworkState();
        assertFalse("an emulated device is not rooted", info.isConnected2());
        assertNotNull(info.getSlots());
    }
}
