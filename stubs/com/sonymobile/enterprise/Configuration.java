/*
 * Stand-in for the Sony enterprise API's configuration service (com.sonymobile.enterprise):
 * silent package install and uninstall, kept as the device's list of packages it was asked for.
 * Returns a request id (>= 0) on success.
 */
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    public static final List<String> installed = new ArrayList<String>();
    public static final List<String> uninstalled = new ArrayList<String>();

    public Configuration(Context context) {
    }

    public int installPackage(ComponentName admin, boolean allowDowngrade, Uri apk, Object callback) {
        installed.add(apk.getPath());
        return installed.size();
    }

    public int uninstallPackage(ComponentName admin, boolean keepData, String packageName, boolean allUsers, Object callback) {
        uninstalled.add(packageName);
        return uninstalled.size();
    }
}
