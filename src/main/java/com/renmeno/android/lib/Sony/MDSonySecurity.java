package com.renmeno.android.lib.Sony;

import android.content.Context;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.APasswordPolicy;
import com.renmeno.android.lib.ASecurity;
import com.renmeno.android.lib.MotorolaEDM;
import com.sonymobile.enterprise.DevicePolicies;

/**
 * Sony device-policy layer over ASecurity. Each setter records the requested level, applies it
 * through DevicePolicies, and hands level 2 on to the base class.
 */
public class MDSonySecurity extends ASecurity {

    private SonyAdmin sonyAdmin;
    private DevicePolicies devicePolicies;

    public MDSonySecurity(Context context, APasswordPolicy passwordPolicy, MotorolaEDM manager, SonyAdmin sonyAdmin) {
        super(context, passwordPolicy, manager);

        this.sonyAdmin = sonyAdmin;
        this.devicePolicies = new DevicePolicies(this.context);
    }

    @Override
    public final void setWifi(int req, String ssid) {
        wifiLevel = req;
        // The level is stored in every case, but it reaches the device only when there is no owner
        // or the policy is active.
        if (owner == null || active) {
            devicePolicies.setWifiDisabled(sonyAdmin.getComponentName(), (wifiLevel == 0));
        }
        // Only level 2 also runs the base implementation. Levels 0 and 1 stop at the Sony call,
        // and only level 0 disables wifi.
        if (wifiLevel == 2) {
            super.setWifi(req, ssid);
        }
    }

    @Override
    public final void setBluetooth(int req, String fn) {
        bluetoothLevel = req;
        if (owner == null || active) {
            // Level 0 maps to a Bluetooth permission value of 2. Every other level maps to 0.
            devicePolicies.setBluetoothPermission(sonyAdmin.getComponentName(), (bluetoothLevel != 0) ? 0 : 2);
        }
        if (bluetoothLevel == 2) {
            super.setBluetooth(req, fn);
        }
    }

    @Override
    public final void setGps(int req) {
        try {
            gpsLevel = req;
            if (owner == null || active) {
                devicePolicies.setLocationDisabled(sonyAdmin.getComponentName(), gpsLevel == 0);
            }
        } catch (Exception e) {
            Log2.error("setGps", e);
            // rethrow lets the checked bm leave a method that declares no throws clause.
            throw rethrow(new AppException(e));
        }
    }

    @Override
    public final void setRoaming(int req) {
        try {
            roamingLevel = req;
            if (owner == null || active) {
                devicePolicies.setDataRoamingDisabled(sonyAdmin.getComponentName(), (roamingLevel == 0));
            }
            if (roamingLevel == 2) {
                super.setRoaming(req);
            }
        } catch (Exception e) {
            Log2.error("setRoaming", e);
            throw rethrow(new AppException(e));
        }
    }

    @Override
    public final void setUnknownSources(int req) {
        try {
            unknownSourcesLevel = req;
            if (owner == null || active) {
                devicePolicies.setNonMarketAppsDisabled(sonyAdmin.getComponentName(), (unknownSourcesLevel == 0));
            }
            if (unknownSourcesLevel == 2) {
                super.setUnknownSources(req);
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
    public final void setUsbDebugging(boolean enable) {
        try {
            usbDebuggingEnabled = enable;
            // The Sony API is called only when isUsbDebuggingEnabled(enable) disagrees with the
            // requested state.
            if (isUsbDebuggingEnabled(enable) != usbDebuggingEnabled) {
                devicePolicies.setUsbDebuggingDisabled(sonyAdmin.getComponentName(), !usbDebuggingEnabled);
            }
        } catch (Exception e) {
            Log2.error("setRoaming", e);
            throw rethrow(new AppException(e));
        }
    }

    @Override
    public final void wipeDevice() throws AppException {
        // The SD card is wiped before the base wipe. SonyAdmin skips this step below level 4.
        sonyAdmin.wipeSdCard();
        super.wipeDevice();
    }

    @Override
    public final int getCapabilities() {
        int caps = super.getCapabilities();
        // Bit 0x200 is reported only from Sony level 5 upward.
        if (sonyAdmin.getLevel() >= 5) {
            caps |= 0x200;
        }
        return caps;
    }

    /** Throws a checked exception from a method that does not declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception object is thrown unchanged.
        // The declared return value is never produced, but it lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }

}
