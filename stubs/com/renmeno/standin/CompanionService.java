/*
 * Stand-in for the companion service app (the service behind the action com.renmeno.android.CTService
 * that CTService binds to), which does for the app what needs system rights. It works on the device
 * it is given: installs an apk file (a zip whose AndroidManifest.xml entry is the manifest in plain
 * text: package, android:versionName, android:label), removes, launches and stops installed apps and
 * clears their data folders, and sends the package broadcasts the system sends. It keeps the packages
 * registered with it and whether it was enabled. The test host binds it the way Robolectric binds
 * another app's service, and gives it the device's package store.
 */
package com.renmeno.standin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;

import com.renmeno.android.CTServiceStub;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class CompanionService implements CTServiceStub {
    /** The device's package store: what the system's package manager does for the companion. */
    public interface Packages {
        void add(PackageInfo info);

        void remove(String packageName);
    }

    private final Context context;
    private final Packages packages;
    private IBinder binder;
    /** The packages registered with the service, and whether it was enabled. */
    public final List<String> registered = new ArrayList<String>();
    public boolean enabled;

    public CompanionService(Context context, Packages packages) {
        this.context = context;
        this.packages = packages;
    }

    public void setBinder(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /** Interface version 3: the package calls are there. */
    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void registerPackage(String packageName) {
        registered.add(packageName);
    }

    @Override
    public boolean installPackage(String apkPath) {
        String manifest;
        try (ZipFile apk = new ZipFile(apkPath); InputStream in = apk.getInputStream(apk.getEntry("AndroidManifest.xml"))) {
            manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return false; // not an apk
        }
        PackageInfo info = new PackageInfo();
        info.packageName = attribute(manifest, "package");
        if (info.packageName == null) return false;
        info.versionName = attribute(manifest, "android:versionName");
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = attribute(manifest, "android:label");
        packages.add(info);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        return true;
    }

    @Override
    public boolean uninstallPackage(String packageName) {
        if (!installed(packageName)) return false;
        packages.remove(packageName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
        return true;
    }

    @Override
    public void prepareRun(String packageName) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
    }

    @Override
    public boolean launchApp(String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) return false;
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public boolean clearUserData(String packageName) {
        if (!installed(packageName)) return false;
        try {
            String dataDir = context.getPackageManager().getApplicationInfo(packageName, 0).dataDir;
            if (dataDir != null) delete(new File(dataDir), false);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean installed(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child, true);
        if (self) file.delete();
    }

    private static String attribute(String manifest, String name) {
        Matcher m = Pattern.compile("\\s" + Pattern.quote(name) + "\\s*=\\s*\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }
}
