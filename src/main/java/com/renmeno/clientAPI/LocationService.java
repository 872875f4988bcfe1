package com.renmeno.clientAPI;

import android.location.Location;

/**
 * Last known position and area (proximity) alerts.
 */
public interface LocationService {
    Location getLastLocation();
}
