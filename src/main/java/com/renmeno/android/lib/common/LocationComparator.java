package com.renmeno.android.lib.common;

import android.location.Location;

/**
 * Measures how far a location lies from a point.
 */
public final class LocationComparator {
    /** Distance in metres between the location and the point (latitude, longitude). */
    public final float distance(Location location, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, result);
        return result[0];
    }
}
