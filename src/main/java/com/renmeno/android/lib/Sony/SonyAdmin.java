/*
 * Holds the admin component and the Sony enterprise API level, and gates each enterprise call on
 * that level. Level 3 is needed for SD card encryption and for releasing policies, level 4 for
 * wiping the external card, and level 7 for installing and uninstalling packages. Below the needed
 * level a call does nothing, and each call builds a fresh SecureStorage, DevicePolicies or
 * Configuration from the stored context.
 */
package com.renmeno.android.lib.Sony;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.support.v7.Log2;

import com.sonymobile.enterprise.Configuration;
import com.sonymobile.enterprise.DevicePolicies;
import com.sonymobile.enterprise.SecureStorage;

import java.io.File;

public final class SonyAdmin {
    private ComponentName adminComponent;
    private int level;
    private Context context;

    public SonyAdmin(Context context, ComponentName adminComponent, int sonyLevel) {
        this.context = context;
        this.adminComponent = adminComponent;
        this.level = sonyLevel;
    }

    public final ComponentName getComponentName() {
        return adminComponent;
    }
    public final int getApiVersion() {
        return level;
    }

    public final void enableSdcardEncryption() {
        if (level >= 3) {
            new SecureStorage(context).setSdcardEncryption(adminComponent, true);
        }
    }

    public final void wipeSdCard() {
        if (level >= 4) {
            new SecureStorage(context).wipeExternalSdCard(adminComponent);
        }
    }

    public final void releasePolicies2() {
        if (level >= 3) {
            new DevicePolicies(context).releasePolicies(adminComponent);
        }
    }

    public final boolean supportsPackageManagement() {
        return level >= 7;
    }

    public final boolean installApk(String apkFileName) {
        boolean result = false;
        if (level >= 7) {
            // A negative id is logged and reported as false; zero or above counts as success.
            // Below level 7 the method returns false without calling the API at all.
            int id = new Configuration(context).installPackage(adminComponent, false, Uri.fromFile(new File(apkFileName)), null);
            if (id >= 0) {
                result = true;
            } else {
                Log2.warn("installPackage " + apkFileName + " " + id);
            }
        }
        return result;
    }

    public final boolean uninstallApk(String packageName) {
        boolean result = false;
        if (level >= 7) {
            // Same result rule as installApk: a negative id means failure and is logged.
            int id = new Configuration(context).uninstallPackage(adminComponent, false, packageName, false, null);
            if (id >= 0) {
                result = true;
            } else {
                Log2.warn("uninstallPackage " + packageName + " " + id);
            }
        }
        return result;
    }


}
