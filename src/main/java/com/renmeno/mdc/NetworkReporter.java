package com.renmeno.mdc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.AppIterator;
import android.support.v7.AppList;
import android.support.v7.AppMap;
import android.support.v7.Log2;

import com.renmeno.android.lib.SecurityServiceFactory;
import com.renmeno.clientAPI.CellListener;
import com.renmeno.clientAPI.CellMonitor;
import com.renmeno.clientAPI.Contact;
import com.renmeno.clientAPI.WifiConnectionInfo;

/**
 * The app's listener of the network watcher and of the location: each Wi-Fi connection, Wi-Fi
 * scan, cell change and location fix goes to the management server as a report
 * (SyncController.report).
 */
public class NetworkReporter implements CellListener, LocationListener {
	private final SyncController controller;

	/** Starts the network watcher (Wi-Fi and cells) and the location updates, with this as their listener. */
	@SuppressLint("MissingPermission")
	NetworkReporter(SyncController controller, Context context, SecurityServiceFactory factory) {
		this.controller = controller;
		CellMonitor watcher = factory.getNetworkWatcher();
		watcher.setListener(this);
		watcher.startWifiMonitoring();
		watcher.startCellMonitoring();
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locations.requestLocationUpdates(provider, 60000, 0, this, Looper.getMainLooper());
			} catch (Exception e) {
				// no such provider, or no location permission
				Log2.warn("location updates from " + provider, e);
			}
		}
		Location last = factory.getLocationService().getLastLocation();
		if (last != null)
			onLocationChanged(last);
	}

	/** The cell's ids, its MCC and MNC (which the cell listener keeps in signal and status) and its network type (label). */
	@Override
	public void onCellLocation(Contact cell) {
		controller.report("cell", "cid=" + cell.cid + "&lac=" + cell.lac + "&psc=" + cell.psc + "&mcc=" + cell.signal
				+ "&mnc=" + cell.status + "&net=" + SyncController.encode(cell.label) + "&neighbors=" + cell.neighbors.size());
	}

	@Override
	public void onWifiConnected(WifiConnectionInfo info, AppMap cells) {
		controller.report("wifi", network(info, "") + "&cells=" + cells.size());
	}

	@Override
	public void onWifiScanResults(AppList wifis, AppMap cells) {
		StringBuilder values = new StringBuilder("count=" + wifis.size());
		int i = 0;
		for (AppIterator it = wifis.iterator(); it.hasNext(); i++)
			values.append('&').append(network((WifiConnectionInfo) it.next(), String.valueOf(i)));
		controller.report("scan", values + "&cells=" + cells.size());
	}

	@Override
	public void onLocationChanged(Location fix) {
		controller.report("location", "lat=" + fix.getLatitude() + "&lon=" + fix.getLongitude() + "&accuracy="
				+ fix.getAccuracy() + "&provider=" + SyncController.encode(fix.getProvider()) + "&time=" + fix.getTime());
	}

	private static String network(WifiConnectionInfo wifi, String n) {
		// the joined network's name comes in double quotes, the scan's without
		return "bssid" + n + "=" + SyncController.encode(wifi.bssid) + "&ssid" + n + "=" + SyncController.encode(wifi.ssid.replaceAll("^\"(.*)\"$", "$1"))
				+ "&hidden" + n + "=" + wifi.hidden;
	}
}
