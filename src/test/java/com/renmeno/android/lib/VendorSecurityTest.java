/*
 * Builds the app's device manager under Robolectric with one vendor environment faked per test,
 * and checks that the security object it builds forwards restrictions, passwords, wipes and
 * encryption to that vendor's API. Each test first sets a static switch (DevicePolicies.onDevice,
 * HtcBuild.sdkApiLevel) or registers a companion service or ROM manager through VendorDevice. Only
 * then does it call VendorDevice.start, so the factory sees that environment when it builds the
 * device manager. The tests read back the flags, calls and states recorded on the fake APIs and on
 * the shadow DevicePolicyManager. The switches are static fields, so leaveTheDevice resets them
 * after every test to keep one test's device out of the next.
 */
package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.os.BatteryManager;
import android.net.CommunitakeManager;

import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.htc.support.HtcBuild;
import com.renmeno.android.lib.LG.MDLgSecurity;
import com.renmeno.android.lib.SAFE.MDSamsungSecurity;
import com.renmeno.android.lib.Sony.MDSonySecurity;
import com.renmeno.android.lib.secureROM.ASecureRomSecurity;
import com.renmeno.clientAPI.PasswordPolicy;
import com.renmeno.clientAPI.SecurityControl;
import com.renmeno.gateservice.ICTGateServiceProxy;
import com.renmeno.mdc.MDService;
import com.renmeno.safeservice.SafeServiceProxy;
import com.sonymobile.enterprise.DevicePolicies;
import com.sonymobile.enterprise.SecureStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The factory picks each vendor's security by the device it finds, and works through its API. */
@RunWith(RobolectricTestRunner.class)
public class VendorSecurityTest {
    /**
     * Runs after every test, pass or fail; without this reset, a later test such as
     * genericDeviceTakesTheGenericPath would start on the device the previous test switched on.
     */
    @After
    public void leaveTheDevice() {
        DevicePolicies.onDevice = false;
        HtcBuild.sdkApiLevel = null;
        SecureStorage.sdcardEncrypted = false;
    }

    /** Asks for encryption and lets the device charge above 80 %. */
    static DevicePolicyManager encryptWhileCharging(MDService service) {
        // Returned to the caller so it can read the storage encryption state on the same shadow
        // manager afterwards.
        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // An active admin with a sufficient password and storage not yet encrypted gives the
        // encryption policy a state to start from.
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
        shadowOf(dpm).setActivePasswordSufficient(true);
        shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        // A policy with only encryption set, applied through the device manager's own password
        // policy object.
        PasswordPolicy policy = new PasswordPolicy();
        policy.encryption = true;
        MDService.getDeviceManager().getPasswordPolicy().applyPolicy(policy);
        // Battery level 90 on AC power, so the charge condition is met with 10 points to spare.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 90);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        service.sendBroadcast(battery);
        // Runs the queued broadcast delivery on the main looper before returning, so the caller
        // sees its effects.
        ShadowLooper.idleMainLooper();
        return dpm;
    }

    /**
     * Read afresh on each call, so it always reflects the device manager built by the latest
     * VendorDevice.start.
     */
    static SecurityControl security() {
        return MDService.getDeviceManager().getDeviceSecurity();
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times with 10 ms sleeps, about 2 s in all, and returns quietly on
        // timeout; the caller's next assertion is what reports a failure.
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(10);
    }

    @Test
    public void genericDeviceTakesTheGenericPath() {
        VendorDevice.start();
        // assertSame on the class fails for any subclass, so only the plain ASecurity passes.
        assertSame(ASecurity.class, security().getClass());
        assertFalse(MDService.getDeviceManager().isSecureRomAvailable());
    }

    @Test
    public void samsungRestrictsAndWipesThroughTheSafeService() throws Exception {
        // The proxy is read back through its flags, calls and account fields in the steps below.
        final SafeServiceProxy safe = new SafeServiceProxy(null);
        // Registered under the service's package and action before start, so the SAMSUNG_PLATFORM
        // companion is found when the factory runs.
        VendorDevice.companion(VendorDevice.SAMSUNG_PLATFORM, "com.renmeno.safeservice",
                "com.renmeno.safeservice.ICTSafeService", safe);
        MDService service = VendorDevice.start();
        // The cast itself checks that this companion led the factory to MDSamsungSecurity.
        MDSamsungSecurity security = (MDSamsungSecurity) security();

        security.setWifiMode(0, null);
        security.setTethering(false);
        security.setWebBrowser(false);
        // The flag names differ from the setters: Wi-Fi mode 0 lands in WifiAllowed, tethering in
        // Backup and the browser in Quiet, and each must read false.
        assertEquals(false, safe.flags.get("WifiAllowed"));
        assertEquals(false, safe.flags.get("Backup"));
        assertEquals(false, safe.flags.get("Quiet"));

        // One wipe reaches the service twice, as wipeSdCard and reset, each recorded as its name
        // plus an empty argument list.
        security.wipe();
        assertTrue(safe.calls.contains("wipeSdCard[]"));
        assertTrue(safe.calls.contains("reset[]"));

        // the password goes through the device admin; the enabled admin registers with the service
        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The app's admin component is made active on the shadow before the password is set
        // through it.
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
        security.setPassword("2468");
        // The password reaches the platform device admin, not the SAFE proxy.
        assertEquals("2468", shadowOf(dpm).getLastSetPassword());
        MDService.getDeviceManager().setAdminEnabled(true);
        // The registration arrives later than setAdminEnabled returns, hence the poll; the
        // expected account is the admin component's flattened name.
        waitFor(() -> safe.account != null);
        assertEquals(MDService.getDeviceManager().getAdminComponent().flattenToString(), safe.account);
    }

    /** A SAFE service that refuses the bind fails its calls instead of waiting for ever. */
    @Test
    public void samsungWithoutItsServiceFailsItsCalls() throws Exception {
        VendorDevice.companion(VendorDevice.SAMSUNG_PLATFORM, "com.renmeno.safeservice",
                "com.renmeno.safeservice.ICTSafeService", new SafeServiceProxy(null));
        // The bind to this action now fails, so the service never connects.
        shadowOf(VendorDevice.app()).declareActionUnbindable("com.renmeno.safeservice.ICTSafeService");
        VendorDevice.start();
        // The install runs inside a FutureTask on a daemon thread, so a call that blocked would
        // not keep the JVM alive, and the test ends at the 10 s timeout.
        java.util.concurrent.FutureTask<Boolean> install = new java.util.concurrent.FutureTask<>(
                () -> MDService.getDeviceManager().getSamsungManager().installApplication("app.apk"));
        Thread thread = new Thread(install);
        thread.setDaemon(true);
        thread.start();
        try {
            // A timeout fails the test as an error and a normal return reaches fail(); only an
            // AppException, wrapped in ExecutionException, passes.
            install.get(10, java.util.concurrent.TimeUnit.SECONDS);
            org.junit.Assert.fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof android.support.v7.AppException);
        }
    }

    @Test
    public void samsungEncryptsTheDiskThroughTheSafeService() throws Exception {
        final SafeServiceProxy safe = new SafeServiceProxy(null);
        VendorDevice.companion(VendorDevice.SAMSUNG_PLATFORM, "com.renmeno.safeservice",
                "com.renmeno.safeservice.ICTSafeService", safe);
        // The encryption policy applied while charging reaches the SAFE service as checkState with
        // true.
        encryptWhileCharging(VendorDevice.start());
        waitFor(() -> safe.calls.contains("checkState[true]"));
        // waitFor never fails by itself, so the same condition is asserted here.
        assertTrue(safe.calls.contains("checkState[true]"));
    }

    @Test
    public void sonyEncryptsTheSdCardWithTheDevice() {
        // This static switch alone selects the DevicePolicies path; no companion service is
        // registered.
        DevicePolicies.onDevice = true;
        MDService service = VendorDevice.start();
        DevicePolicyManager dpm = encryptWhileCharging(service);
        // The one encryption policy must turn on both the platform storage encryption and the
        // SecureStorage SD card flag.
        assertTrue(dpm.getStorageEncryption(MDService.getDeviceManager().getAdminComponent()));
        assertTrue(SecureStorage.sdcardEncrypted);
    }

    @Test
    public void lgRestrictsThroughTheGateService() throws Exception {
        final ICTGateServiceProxy gate = new ICTGateServiceProxy(null);
        VendorDevice.companion(VendorDevice.LG_PLATFORM, "com.renmeno.gateservice",
                "com.renmeno.gateservice.ICTGateService", gate);
        MDService service = VendorDevice.start();
        MDLgSecurity security = (MDLgSecurity) security();

        // Bluetooth mode 0 must clear BluetoothAllowed, and USB debugging off must clear Blocking.
        security.setBluetoothMode(0, null);
        security.setUsbDebug(false);
        assertEquals(false, gate.flags.get("BluetoothAllowed"));
        assertEquals(false, gate.flags.get("Blocking"));
        // outside the policy's hours the airplane mode stays allowed
        java.util.Calendar from = java.util.Calendar.getInstance();
        from.add(java.util.Calendar.HOUR_OF_DAY, 2);
        java.util.Calendar to = (java.util.Calendar) from.clone();
        to.add(java.util.Calendar.HOUR_OF_DAY, 1);
        android.support.v7.RestrictionCondition hours = new android.support.v7.RestrictionCondition();
        hours.a = new android.support.v7.RestrictionCondition.TimeWindow(from, to);
        // The hours are applied before the airplane request so that the request is judged against
        // them.
        security.applyPolicy(hours);
        security.setAirplaneAllowed(false);
        // Outside the window, the airplane request leaves Retry true.
        assertEquals(true, gate.flags.get("Retry"));

        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
        security.setPassword("1357");
        assertEquals("1357", shadowOf(dpm).getLastSetPassword());
        // As on the SAFE path, enabling the admin registers its flattened component name with the
        // gate service.
        MDService.getDeviceManager().setAdminEnabled(true);
        waitFor(() -> gate.account != null);
        assertEquals(MDService.getDeviceManager().getAdminComponent().flattenToString(), gate.account);
    }

    @Test
    public void secureRomSetsTheGlobalPasswordAndRadios() throws Exception {
        CommunitakeManager rom = new CommunitakeManager();
        // API version 4 is set before VendorDevice.secureRom registers the manager, so the device
        // manager started next finds the ROM at that level.
        rom.setApiVersion(4);
        VendorDevice.secureRom(rom);
        VendorDevice.start();
        ASecureRomSecurity security = (ASecureRomSecurity) security();

        security.setWifiMode(0, null);
        security.setSmsEnabled2(false);
        // No admin is made active here: the password goes to the ROM's global password, while
        // Wi-Fi and SMS land in its setWifiEnabled and setSmsEnabled states.
        security.setPassword("0000");
        assertEquals(false, rom.state.get("setWifiEnabled"));
        assertEquals(false, rom.state.get("setSmsEnabled"));
        assertEquals("0000", rom.getGlobalPassword());
    }

    @Test
    public void motorolaDeviceGetsTheExtendedManager() throws Exception {
        // Cleared in finally because leaveTheDevice does not reset this switch.
        com.motorola.app.admin.DevicePolicyManagerExt.onDevice = true;
        try {
            VendorDevice.start();
            assertTrue(MDService.getDeviceManager().isMotorolaAvailable());
            // On this device getEmailConfig hands out an ExchangeAccountManager.
            assertTrue(MDService.getDeviceManager().getEmailConfig() instanceof ExchangeAccountManager);
        } finally {
            com.motorola.app.admin.DevicePolicyManagerExt.onDevice = false;
        }
    }

    @Test
    public void sonyGetsItsOwnVpnAndEmailControllers() throws Exception {
        DevicePolicies.onDevice = true;
        VendorDevice.start();
        // VPN and e-mail controllers both come from the Sony package when DevicePolicies.onDevice
        // is set.
        assertTrue(MDService.getDeviceManager().getVpnControl() instanceof com.renmeno.android.lib.Sony.SonyVpnController);
        assertTrue(MDService.getDeviceManager().getEmailConfig() instanceof com.renmeno.android.lib.Sony.SonyEmailController);
    }

    @Test
    public void sonyRestrictsThroughItsDevicePolicies() throws Exception {
        DevicePolicies.onDevice = true;
        MDService service = VendorDevice.start();
        MDSonySecurity security = (MDSonySecurity) security();
        // The DevicePolicies path reports API version 7.
        assertEquals(7, MDService.getDeviceManager().getSonyManager().getApiVersion());

        security.setRoamingMode(0);
        security.setAdbAllowed(false);
        // Roaming mode 0 and ADB off are stored as true under the Disabled-named policies, the
        // reverse sense of the setters' arguments.
        assertEquals(true, DevicePolicies.policies.get("DataRoamingDisabled"));
        assertEquals(true, DevicePolicies.policies.get("UsbDebuggingDisabled"));
        // level 2 turns the GPS on, as on other devices
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        security.setLocationMode(2);
        assertEquals(3, Settings.Secure.getInt(service.getContentResolver(), "location_mode"));

        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
        security.setPassword("8642");
        assertEquals("8642", shadowOf(dpm).getLastSetPassword());
        // The static wipe counter is not reset between tests, so the count is taken before the
        // wipe and compared with it afterwards.
        int wipes = SecureStorage.sdcardWipes;
        security.wipe();
        assertEquals(wipes + 1, SecureStorage.sdcardWipes);
        // One wipe call gives exactly one platform wipe next to the SD card wipe.
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void htcWipesTheSdCardsWithTheDevice() throws Exception {
        // An SDK level of 5.0 is enough for getHtcManager to return a manager.
        HtcBuild.sdkApiLevel = "5.0";
        MDService service = VendorDevice.start();
        assertTrue(MDService.getDeviceManager().getHtcManager() != null);
        DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());

        security().setPassword("9753");
        assertEquals("9753", shadowOf(dpm).getLastSetPassword());
        int wipes = HtcMdmApi.sdCardWipes;
        security().wipe();
        // As with the SD card path above, the counter is compared with its value before the wipe.
        assertEquals(wipes + 1, HtcMdmApi.sdCardWipes);
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }
}
