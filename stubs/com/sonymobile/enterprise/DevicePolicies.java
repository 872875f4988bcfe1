/*
 * Stand-in for the Sony enterprise API's device policies (com.sonymobile.enterprise), present
 * only on Sony devices. What the admin sets is kept per device (static, as the device keeps it)
 * and read back by the getters; releasePolicies clears it. The app probes the API level from the
 * method names (isApplicationDisabled 3 ... installPackage 7): this stand-in is level 7.
 * onDevice tells whether the device of this run is a Sony one (system property mdc.device=sony,
 * or a test sets it); the app's class probe reads it.
 */
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DevicePolicies {
    /** The policies set, by the name of their setter without "set". */
    public static final Map<String, Object> policies = new HashMap<String, Object>();
    public static boolean onDevice = "sony".equals(System.getProperty("mdc.device"));

    public DevicePolicies(Context context) {
    }

    public void setWifiDisabled(ComponentName admin, boolean disabled) { policies.put("WifiDisabled", disabled); }
    public void setBluetoothPermission(ComponentName admin, int permission) { policies.put("BluetoothPermission", permission); }
    public void setLocationDisabled(ComponentName admin, boolean disabled) { policies.put("LocationDisabled", disabled); }
    public void setDataRoamingDisabled(ComponentName admin, boolean disabled) { policies.put("DataRoamingDisabled", disabled); }
    public void setNonMarketAppsDisabled(ComponentName admin, boolean disabled) { policies.put("NonMarketAppsDisabled", disabled); }
    public void setUsbDebuggingDisabled(ComponentName admin, boolean disabled) { policies.put("UsbDebuggingDisabled", disabled); }

    public boolean isDataRoamingDisabled(ComponentName admin) {
        return Boolean.TRUE.equals(policies.get("DataRoamingDisabled"));
    }

    public boolean isApplicationDisabled(ComponentName admin, String packageName) {
        return false;
    }

    public long getRoamingDataLimit(ComponentName admin) {
        return -1;
    }

    public Object getPacketFilterRules(ComponentName admin) {
        return null;
    }

    /** Marks API level 7; the install itself goes through Configuration. */
    public int installPackage(ComponentName admin, String path) {
        return new Configuration(null).installPackage(admin, false, android.net.Uri.parse("file://" + path), null);
    }

    public static boolean released;

    public void releasePolicies(ComponentName admin) {
        released = true;
        policies.clear();
    }
}
