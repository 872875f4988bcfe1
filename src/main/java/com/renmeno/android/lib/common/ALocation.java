/*
 * One receiver object serves every area alert. The alerts map, keyed by the broadcast action,
 * keeps each alert's pending intent so that removal can find it again. All listeners get every
 * alert's result, with no word of which action fired. Failures from the location manager, such as
 * a missing permission, are logged, not thrown.
 */
package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.Log2;

import com.renmeno.clientAPI.ConditionListener;
import com.renmeno.clientAPI.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location access: last known position and area alerts. An area alert is a proximity alert of
 * the location manager whose broadcast (the given action) tells the listeners whether the device
 * entered (condition met) or left the area.
 */
public final class ALocation extends BroadcastReceiver implements LocationService {
    private final Context context;
    private final List<ConditionListener> listeners = new ArrayList<ConditionListener>();
    private final Map<String, PendingIntent> alerts = new HashMap<String, PendingIntent>();

    public ALocation(Context context) {
        this.context = context;
    }

    public final void addListener(ConditionListener listener) {
        listeners.add(listener);
    }

    @SuppressLint("MissingPermission")
    public final void addProximityAlert(double latitude, double longitude, float radius, String action) {
        // Any alert already set for the same action is removed first, so each action has at most
        // one live alert.
        removeProximityAlert(action);
        // The intent is limited to this app's package. It is mutable so the location manager can
        // add the entering extra to the broadcast it sends.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
        alerts.put(action, pi);
        Receivers.register(context, this, new IntentFilter(action));
        try {
            // An expiration of -1 keeps the alert until it is removed.
            manager().addProximityAlert(latitude, longitude, radius, -1, pi);
        } catch (Exception e) {
            Log2.error("ALocation.addProximityAlert", e);
        }
    }

    public final void removeProximityAlert(String action) {
        // An action with no alert leaves the method at once.
        PendingIntent pi = alerts.remove(action);
        if (pi == null)
            return;
        try {
            manager().removeProximityAlert(pi);
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Log2.error("ALocation.removeProximityAlert", e);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public final Location getLastLocation() {
        Location best = null;
        try {
            LocationManager manager = manager();
            // Only enabled providers are asked, and the newest fix wins by timestamp: a GPS fix at
            // time 1000 and a network fix at 2000 give the network fix. The result is null when no
            // provider has a fix or the lookup fails.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
        } catch (Exception e) {
            Log2.error("ALocation.getLastLocation", e);
        }
        return best;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
        // The loop runs over a copy, so a listener added during a callback does not disturb it. A
        // missing extra reads as false, which counts as leaving the area.
        for (ConditionListener listener : new ArrayList<ConditionListener>(listeners))
            listener.setConditionMet(entering);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
