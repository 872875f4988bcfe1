/*
 * Applies device restrictions (Wi-Fi, Bluetooth, location, data roaming, non-market apps, USB
 * debugging) through the Sony enterprise DevicePolicies API, on top of the generic ASecurity
 * behaviour. Each setter first stores the requested mode in the inherited field. It pushes that
 * mode to DevicePolicies only when policyData is null or conditionMet holds, and for mode 2 it
 * also runs the inherited logic. SonyAdmin supplies the admin component that every call needs, and
 * its API level decides whether the extra security flag is added and whether the SD card wipe
 * runs.
 */
package com.renmeno.android.lib.Sony;

import android.content.Context;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.APasswordPolicy;
import com.renmeno.android.lib.ASecurity;
import com.renmeno.android.lib.SdCardAdmin;
import com.sonymobile.enterprise.DevicePolicies;

public class MDSonySecurity extends ASecurity {

    private SonyAdmin sonyAdmin;
    private DevicePolicies devicePolicies;

    public MDSonySecurity(Context context, APasswordPolicy passwordPolicy, SdCardAdmin manager, SonyAdmin sonyAdmin) {
        super(context, passwordPolicy, manager);

        this.sonyAdmin = sonyAdmin;
        // One DevicePolicies instance, built from the context that the superclass constructor
        // stored, serves every setter.
        this.devicePolicies = new DevicePolicies(this.context);
    }

    @Override
    public final void setWifiMode(int mode, String message) {
        // The mode is stored even when the condition below prevents applying it now. Only mode 0
        // disables Wi-Fi; any other value passes false.
        wifiMode = mode;
        if (policyData == null || conditionMet) {
            devicePolicies.setWifiDisabled(sonyAdmin.getComponentName(), (wifiMode == 0));
        }
        if (wifiMode == 2) {
            super.setWifiMode(mode, message);
        }
    }

    @Override
    public final void setBluetoothMode(int mode, String message) {
        bluetoothMode = mode;
        if (policyData == null || conditionMet) {
            // The value passed runs opposite to the mode: mode 0 passes 2, and any other mode
            // passes 0.
            devicePolicies.setBluetoothPermission(sonyAdmin.getComponentName(), (bluetoothMode != 0) ? 0 : 2);
        }
        if (bluetoothMode == 2) {
            super.setBluetoothMode(mode, message);
        }
    }

    @Override
    public final void setLocationMode(int req) {
        try {
            locationMode = req;
            if (policyData == null || conditionMet) {
                devicePolicies.setLocationDisabled(sonyAdmin.getComponentName(), locationMode == 0);
            }
            if (locationMode == 2) {
                super.setLocationMode(req);
            }
        } catch (Exception e) {
            Log2.error("setGps", e);
            // Any failure, including one from the inherited call, is logged and rethrown wrapped
            // in AppException, even though the method declares no checked exception.
            throw rethrow(new AppException(e));
        }
    }

    @Override
    public final void setRoamingMode(int req) {
        try {
            roamingMode = req;
            if (policyData == null || conditionMet) {
                devicePolicies.setDataRoamingDisabled(sonyAdmin.getComponentName(), (roamingMode == 0));
            }
            if (roamingMode == 2) {
                super.setRoamingMode(req);
            }
        } catch (Exception e) {
            Log2.error("setRoaming", e);
            throw rethrow(new AppException(e));
        }
    }

    @Override
    public final void setUnknownSourcesMode(int req) {
        try {
            unknownSourcesMode = req;
            if (policyData == null || conditionMet) {
                devicePolicies.setNonMarketAppsDisabled(sonyAdmin.getComponentName(), (unknownSourcesMode == 0));
            }
            if (unknownSourcesMode == 2) {
                super.setUnknownSourcesMode(req);
            }
        } catch (Exception e) {
            Log2.error("setUnknownSources", e);
            throw rethrow(new AppException(e));
        }
    }

    /**
     * Applied directly through the Sony API, without a call to super.
     */
    @Override
    public final void setAdbAllowed(boolean enable) {
        try {
            adbAllowed = enable;
            if (policyData == null || conditionMet) {
                devicePolicies.setUsbDebuggingDisabled(sonyAdmin.getComponentName(), !adbAllowed);
            }
        } catch (Exception e) {
            Log2.error("setRoaming", e);
            throw rethrow(new AppException(e));
        }
    }

    @Override
    public final void wipe() throws AppException {
        // The external card is wiped before the inherited wipe runs; SonyAdmin skips this step
        // below API level 4.
        sonyAdmin.wipeSdCard();
        super.wipe();
    }

    @Override
    public final int getSecurityFlags() {
        int caps = super.getSecurityFlags();
        // From API level 5 the flag 0x200 is added to the inherited flags, so inherited 0x001
        // becomes 0x201.
        if (sonyAdmin.getApiVersion() >= 5) {
            caps |= 0x200;
        }
        return caps;
    }

    /** Throws a checked exception from a method that does not declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
