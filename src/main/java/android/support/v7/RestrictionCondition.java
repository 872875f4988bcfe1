package android.support.v7;

import android.location.Location;

import com.renmeno.android.lib.common.LocationComparator;

import java.util.Calendar;
import java.util.Date;

/**
 * The condition under which the device restrictions apply: a daily time window (a) or an area
 * (b), or neither (the restrictions then apply all the time).
 */
public class RestrictionCondition {
    /** Daily time window, or null. */
    public TimeWindow a;
    /** Area, or null. */
    public Area b;

    public static class TimeWindow {
        /** Start and end; only hour and minute are used. */
        public Calendar a;
        public Calendar b;

        public TimeWindow(Calendar start, Calendar end) {
            a = start;
            b = end;
        }
    }

    public static class Area {
        /** Latitude, longitude (degrees) and radius (metres). */
        public double a;
        public double b;
        public float c;

        public Area(double latitude, double longitude, float radius) {
            a = latitude;
            b = longitude;
            c = radius;
        }
    }

    /** True when the condition is a time window. */
    public boolean a() {
        return a != null;
    }

    /** True when the condition is an area. */
    public boolean b() {
        return b != null;
    }

    /**
     * True when the time of day of now lies in the window [start, end). A window whose end is not
     * after its start runs over midnight.
     */
    public boolean a(Date now) throws AppException {
        if (a == null || a.a == null || a.b == null)
            throw new AppException("no time window");
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        int t = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int start = a.a.get(Calendar.HOUR_OF_DAY) * 60 + a.a.get(Calendar.MINUTE);
        int end = a.b.get(Calendar.HOUR_OF_DAY) * 60 + a.b.get(Calendar.MINUTE);
        if (start < end)
            return t >= start && t < end;
        return t >= start || t < end;
    }

    /** True when the location lies inside the area; an unknown location is outside. */
    public boolean a(Location location, LocationComparator comparator) {
        if (b == null || location == null)
            return false;
        return comparator.distance(location, b.a, b.b) <= b.c;
    }
}
