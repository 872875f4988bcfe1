package com.renmeno.android.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.CommunitakeManager;
import android.os.Binder;
import android.os.IInterface;

import org.robolectric.RuntimeEnvironment;

import com.renmeno.android.CTServiceStub;
import com.renmeno.mdc.MDService;
import com.renmeno.standin.CompanionService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Makes the Robolectric phone one vendor's device before MDService starts: the platform
 * signature and companion app of Samsung and LG (whose service binds to the given stand-in), the
 * secure ROM's "renmeno" system service, or the flags of the class-detected vendors.
 */
public final class VendorDevice {
    public static final int SAMSUNG_PLATFORM = -1283921572;
    public static final int LG_PLATFORM = -1160602166;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Platform signature plus the companion package, whose bound service is the given stand-in. */
    public static void companion(int platformHash, String pkg, String descriptor, IInterface standIn) {
        install("android", new Signature(bytesHashingTo(platformHash)));
        install(pkg, new Signature(new byte[] {1}));
        Binder binder = new Binder();
        binder.attachInterface(standIn, descriptor);
        shadowOf(app()).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(descriptor).setPackage(pkg), new ComponentName(pkg, pkg + ".Service"), binder);
    }

    /**
     * The companion service app on the device (what CTService binds to), whose bound service is
     * the stand-in working on Robolectric's package store; the application binds it as it starts.
     */
    public static CompanionService ctCompanion() {
        CompanionService standIn = ctCompanionApp();
        app().onCreate();
        return standIn;
    }

    /** The companion service app as the vendor's install leaves it: its package and service are there, PACKAGE_ADDED is sent. */
    public static CompanionService ctCompanionAdded() {
        CompanionService standIn = ctCompanionApp();
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.renmeno.ctservice")));
        return standIn;
    }

    private static CompanionService ctCompanionApp() {
        String pkg = "com.renmeno.ctservice";
        ComponentName name = new ComponentName(pkg, pkg + ".Service");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addServiceIfNotPresent(name);
        try {
            packages.addIntentFilterForService(name, new IntentFilter("com.renmeno.android.CTService"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        CompanionService standIn = new CompanionService(app(), new CompanionService.Packages() {
            public void add(PackageInfo info) {
                packages.installPackage(info);
            }

            public void remove(String packageName) {
                packages.deletePackage(packageName);
            }
        });
        Binder binder = new Binder();
        binder.attachInterface(standIn, CTServiceStub.DESCRIPTOR);
        standIn.setBinder(binder);
        shadowOf(app()).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.renmeno.android.CTService").setPackage(pkg), name, binder);
        return standIn;
    }

    public static void secureRom(CommunitakeManager manager) {
        ShadowContextImpl context = Shadow.extract(app().getBaseContext());
        context.setSystemService("renmeno", manager);
    }

    public static MDService start() {
        return Robolectric.buildService(MDService.class).create().get();
    }

    private static void install(String pkg, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {signature};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Seven bytes whose Arrays.hashCode (the Signature's hash) is the given value. */
    static byte[] bytesHashingTo(int hash) {
        int base = 1;
        for (int i = 0; i < 7; i++) base *= 31;
        long rest = hash - base; // int arithmetic wraps like the hash does
        rest = (int) rest;
        byte[] bytes = new byte[7];
        for (int i = 6; i >= 0; i--) {
            long digit = Math.floorMod(rest + 15, 31) - 15;
            bytes[i] = (byte) digit;
            rest = (rest - digit) / 31;
        }
        return bytes;
    }
}
