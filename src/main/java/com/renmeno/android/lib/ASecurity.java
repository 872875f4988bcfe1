/*
 * Enforces a device-management restriction policy on Android, covering Wi-Fi, Bluetooth, GPS,
 * roaming, unknown sources, USB debugging, airplane mode, mobile data and the camera, along with
 * password, wipe, alert sounds and app locking. Each setter stores its requested state and applies
 * it at once only while the restrictions are active, which means no conditional policy is set or
 * its condition is met. When a conditional policy is set, applyPolicy and setConditionMet change
 * that state and replay the stored setters through applySecurity. As a BroadcastReceiver
 * registered in the constructor, the class writes the stored state back after radio, provider and
 * airplane changes, and on its own alarm it re-evaluates a timed condition and schedules the next
 * alarm. Settings that raise no broadcast are rewritten by a background enforcer thread, while
 * other helper threads switch Bluetooth, recheck GPS and hold the camera.
 */
package com.renmeno.android.lib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.AppInfo;
import android.support.v7.SettingsEvent;
import android.support.v7.Log2;
import android.support.v7.RestrictionCondition;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renmeno.android.lib.common.ALocation;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.LocationComparator;
import com.renmeno.android.lib.common.Receivers;
import com.renmeno.clientAPI.ConditionListener;
import com.renmeno.clientAPI.SecurityControl;
import com.renmeno.mdc.tatamdm.R;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives the system broadcasts it enforces against and, as a ConditionListener, is told when a
 * policy condition changes; all shared state lives in the fields below and is read by the nested
 * helper threads.
 */
public class ASecurity extends BroadcastReceiver implements SecurityControl, ConditionListener {
    // mode in which the user decides; 0 forces the feature off, 2 forces it on
    static final int SECURITY_USER = 1;
    /**
     * Custom broadcast action used both as the alarm's intent in scheduleTimeAlert and in the
     * receiver filter, so the alarm comes back to onReceive.
     */
    private final static String SECURITY_TIME_ALERT = "SECURITY_TIME_ALERT";
    /**
     * Tag under which the proximity alert is added and later removed on ALocation; the same string
     * must be used for both calls.
     */
    private final static String SECURITY_PROXIMITY_ALERT = "SECURITY_PROXIMITY_ALERT";
    /**
     * Message toasted after Wi-Fi is switched off for a mode-0 policy; set together with wifiMode.
     */
    private String wifiTag;
    String bluetoothTag;
    /**
     * Last call state from setCallState or the phone listener, using TelephonyManager call-state
     * values.
     */
    int callState;
    private PasswordPolicy policyEnforcer;
    /**
     * The running camera-blocker thread, or null when none runs; the thread clears it itself when
     * it ends, so at most one is started.
     */
    Thread thread;
    Camera camera;
    private ALocation location;
    protected Context context;
    String password;
    /**
     * Null means no conditional policy, so restrictions apply unconditionally; non-null means they
     * apply only while conditionMet is true.
     */
    protected RestrictionCondition policyData;
    /**
     * Delay in milliseconds used by CellMonitor before rechecking GPS and by the policy enforcer
     * between rewrite passes.
     */
    int timeout = 7000;
    protected int wifiMode = SECURITY_USER;
    protected int bluetoothMode = SECURITY_USER;
    /**
     * When false, only networks whose scan capabilities show WPA, PSK or EAP may stay connected.
     */
    private boolean wifiAllowed = true;
    private ServiceHandle serviceHandle = new ServiceHandle(this, (byte) 0);
    protected int locationMode = SECURITY_USER;
    protected int roamingMode = SECURITY_USER;
    protected int unknownSourcesMode = SECURITY_USER;
    protected boolean adbAllowed = true;
    protected boolean airplaneAllowed = true;
    protected int mobileDataMode = SECURITY_USER;
    /**
     * Also read by the camera blocker, which holds the camera for as long as this is false.
     */
    protected boolean screenLocked = true;

    private APasswordPolicy passwordPolicy;
    private SdCardAdmin motorolaEdm;
    private int smsSoundId;
    private SoundPool soundPool;
    /**
     * Bound to the main looper so toasts posted from worker threads are shown on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Result of the last condition check; ignored while policyData is null.
     */
    protected boolean conditionMet = false;
    /** Set while the app lock screen is shown (lockApp); the lock screen clears it. */
    public static volatile boolean appLockShown;

    /**
     * The password policy and SD-card admin may be null; setPassword, wipe, setScreenLock and
     * getSecurityFlags each take a different path then.
     */
    public ASecurity(Context context, APasswordPolicy passwordPolicy, SdCardAdmin motorolaEdm) {
        this.context = context;
        this.passwordPolicy = passwordPolicy;
        this.motorolaEdm = motorolaEdm;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(SECURITY_TIME_ALERT);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // Registration happens in the constructor, so broadcasts are enforced as soon as the
        // object exists, including the private SECURITY_TIME_ALERT action.
        Receivers.register(context, this, filter);

        // One stream is enough because only the single SMS sound is ever played from this pool;
        // load returns an id that playAlert uses later.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        smsSoundId = soundPool.load(context, R.raw.sms, 1);
    }

    /**
     * Settings events are ignored here.
     */
    @Override
    public final void onEvent(SettingsEvent event) {
    }

    @Override
    public final void applyPolicy(RestrictionCondition data) throws AppException {
        // Stored first so that applySecurity and scheduleTimeAlert below see the new policy.
        policyData = data;

        // Removes the alert from any previous policy so that replacing a policy never leaves two
        // alerts registered.
        if (location != null)
            location.removeProximityAlert(SECURITY_PROXIMITY_ALERT);

        if (data.b()) {
            // The ALocation is created and this object registered as its listener only once; later
            // policies reuse it.
            if (location == null) {
                location = new ALocation(context);
                location.addListener(this);
            }
            // Registers a proximity alert from the three values in data.b, then evaluates the
            // condition at once against the last known location instead of waiting for the first
            // callback.
            location.addProximityAlert(data.b.a, data.b.b, data.b.c, SECURITY_PROXIMITY_ALERT);
            conditionMet = data.a(location.getLastLocation(), new LocationComparator());
        } else if (data.a()) {
            // Evaluates the condition for the current time and arms an alarm for its next change;
            // scheduleTimeAlert also requires policyData.a to be non-null.
            conditionMet = data.a(new Date());
            scheduleTimeAlert();
        } else
        // default policy
            policyData = null;
        // When policyData was cleared above, applySecurity does nothing, and the setters already
        // applied their stored state unconditionally when they were called.
        applySecurity();

    }

    @Override
    public final void onAdminRemoval(boolean wipe, String password) throws AppException {
        // Records the removal choices in the app's settings store; wipe is stored as "1" when
        // requested and as null otherwise, and the password is stored as given.
        AppSettingsStore configRecord = new AppSettingsStore(context);

        configRecord.putValue("SECURITY_ADMIN_REMOVAL_WIPE", wipe ? "1" : null);
        configRecord.putValue("SECURITY_ADMIN_REMOVAL_LOCK_PASSWORD", password);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // True when the restrictions are active: there is no conditional policy, or its condition
        // currently holds.
        boolean condition = policyData == null || conditionMet;
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            if (condition) {
                // Read before any change below, so it reflects the state the broadcast reported.
                boolean on = wifiManager.isWifiEnabled();
                if (wifiMode == 0 && on) {
                    wifiManager.setWifiEnabled(false);
                    // Switching Wi-Fi off raises another state broadcast, but the mode check then
                    // finds Wi-Fi already off, so the receiver does not loop.
                    scheduleWifiKill(wifiTag);
                } else if (wifiMode == 2 && !on) {
                    wifiManager.setWifiEnabled(true);
                }

                try {
                    // A failure while checking or leaving the network is logged so the broadcast
                    // handling still completes.
                    if (!wifiAllowed && on && !isConnectedToSecureWifi(context))
                        disconnectWifi(this.context);
                } catch (Exception e) {
                    Log2.error("onReceive disconnectCurrWifi", e);
                }
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // a network joined while Wi-Fi is on: an open one is left when only secured ones are allowed
            android.net.NetworkInfo joined = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (condition && !wifiAllowed && joined != null && joined.isConnected() && !isConnectedToSecureWifi(context))
                disconnectWifi(this.context);
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Writes a forced Bluetooth state back when the user changes it; the switch runs on a
            // CellListener thread.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (condition) {
                if (bluetoothMode == 0 && bluetoothAdapter.isEnabled()) {
                    killBluetooth(false);
                } else if (bluetoothMode == 2 && !bluetoothAdapter.isEnabled()) {
                    killBluetooth(true);
                }
            }
        } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            // setGpsEnabled returns true only when it issued a write, so a CellMonitor is started
            // only after an actual change, to check again once the setting has settled.
            if (locationMode != SECURITY_USER && condition)
                if (setGpsEnabled(locationMode == 2))
                    (new CellMonitor(this)).start();
        } else if (action.equals(SECURITY_TIME_ALERT)) {
            try {
                // Re-evaluates the timed condition at the alarm time; an AppException from that
                // check skips applySecurity and also the next alarm.
                if (policyData != null)
                    conditionMet = policyData.a(new Date());
                applySecurity();
                // Each alarm fires once, so the next one has to be armed here to keep the timed
                // policy going.
                scheduleTimeAlert();
            } catch (AppException e) {
                Log2.error("m_securityCondition.meetsCondition", e);
            }
        }
        else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // Defaults to true so that when the extras are missing or cannot be read, a forbidden
            // airplane mode is still switched off.
            boolean enabled = true;
            try {
                enabled = intent.getExtras().getBoolean("state", true);
            } catch (Exception e) {
                Log2.error("ASecurity.onReceive ACTION_AIRPLANE_MODE_CHANGED", e);
            }
            // Unlike the other branches, this one does not consult the policy condition.
            if (!airplaneAllowed && enabled) {
                try {
                    disableAirplane();
                } catch (Exception e) {
                    Log2.error("onReceive disableAirplane", e);
                }
            }
        }

    }

    @Override
    public void setWifiMode(int code, String message) {
        // Stored even when the condition is not met, so applySecurity can apply the value later;
        // for example, mode 0 with Wi-Fi on switches it off and toasts the message.
        wifiMode = code;
        wifiTag = message;
        if (policyData == null || conditionMet) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMode == 0 && wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
                scheduleWifiKill(wifiTag);
            } else if (wifiMode == 2 && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    @Override
    public void setScreenLock(boolean mode, String password) throws AppException {
        screenLocked = mode;
        this.password = password;
        // When the condition does not hold, the camera is disabled regardless of mode; when it
        // holds, mode is passed straight to setCameraDisabled.
        boolean condition = policyData == null || conditionMet;

        // API 11 and later use the password policy's camera switch; earlier versions fall back to
        // holding the camera with the CellId thread.
        if (Build.VERSION.SDK_INT >= 11) { // HONEYCOMB
            if (passwordPolicy != null)
                passwordPolicy.setCameraDisabled(!condition ? true : mode);
        } else {
            // Starts a blocker only when none is running and screenLocked is false; setting
            // screenLocked to true later ends the thread's loop.
            if (thread == null && !screenLocked) {
                thread = new CellId(this);
                thread.start();
            }
        }

    }

    @Override
    public void setBluetoothMode(int code, String message) {
        // Same pattern as setWifiMode: the values are stored, then applied only while the
        // restrictions are active.
        bluetoothMode = code;
        bluetoothTag = message;
        if (policyData == null || conditionMet) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothMode == 0 && bluetoothAdapter.isEnabled()) {
                killBluetooth(false);
            } else if (bluetoothMode == 2 && !bluetoothAdapter.isEnabled()) {
                killBluetooth(true);
            }
        }
    }

    @Override
    public final void setCallState(int call) {
        // While a call is active, the listener follows the call state so that restrictions are
        // reapplied once the call ends.
        callState = call;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            manager.listen(serviceHandle, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            manager.listen(serviceHandle, PhoneStateListener.LISTEN_NONE);
            // Stops listening and then calls the listener directly with the idle state, which
            // records it and runs applySecurity at once.
            serviceHandle.onCallStateChanged(0, "");
        }
    }

    @Override
    public final void setWifiAllowed(boolean wifiAllowed) {
        // Leaves the current network only when it is not judged secure; isConnectedToSecureWifi
        // returns true when Wi-Fi is off or no SSID is known, so then nothing happens.
        this.wifiAllowed = wifiAllowed;
        if (policyData == null || conditionMet) {
            if (!this.wifiAllowed && !isConnectedToSecureWifi(context))
                disconnectWifi(this.context);
        }
    }

    /**
     * The vendor policies below (setFactoryReset ... setWifiMacSpoofing, getLocation) are not
     * supported here; each throws AppException. The vendor subclasses override the ones they have.
     */
    @Override
    public void setFactoryReset(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSdcard(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSettings(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setNonMarketApps(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setGooglePlay(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setTethering(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setCellularData(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setUsbDebug(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setUsbMassStorage(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setUsbMediaAccess(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setLocation(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public boolean getLocation() throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setEmailForward(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setWebBrowser(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setYoutube(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setLocationMode(int d) {
        // The return value of setGpsEnabled is not used here, so no CellMonitor recheck follows a
        // change made by this setter.
        locationMode = d;
        if (policyData == null || conditionMet) {
            if (locationMode != SECURITY_USER) {
                setGpsEnabled(locationMode == 2);
            }
        }
    }

    @Override
    public final int getLocationMode() {
        return locationMode;
    }

    @Override
    public void setRoamingMode(int e) throws AppException {
        // The mode is stored before the condition check; any exception from the writes below is
        // logged and rethrown as AppException.
        try {
            roamingMode = e;
            if (policyData == null || conditionMet) {
                if (roamingMode != SECURITY_USER) {
                    // The enforcer thread rewrites this setting every timeout milliseconds, since
                    // a user change to it raises no broadcast here.
                    startPolicyEnforcer();
                    // For example, mode 2 writes 1 and mode 0 writes 0, to Secure before API 17
                    // and to Global from API 17 on.
                    putSetting("data_roaming", "data_roaming", roamingMode == 2);
                }
            }
        } catch (Exception ex) {
            Log2.error("setRoaming", ex);
            throw new AppException(ex);
        }

    }

    @Override
    public void setUnknownSourcesMode(int f) throws AppException {
        try {
            // Same flow as setRoamingMode, applied to the unknown-sources setting.
            unknownSourcesMode = f;
            if (policyData == null || conditionMet) {
                if (unknownSourcesMode != SECURITY_USER) {
                    startPolicyEnforcer();
                    putSetting("install_non_market_apps", "install_non_market_apps", unknownSourcesMode == 2);
                }
            }
        } catch (Exception e) {
            Log2.error("setUnknownSources", e);
            throw new AppException(e);
        }

    }

    @Override
    public void setAdbAllowed(boolean g) throws AppException {
        try {
            adbAllowed = g;
            if (policyData == null || conditionMet) {
                // Only the forbidding case writes anything; allowing USB debugging leaves the
                // current setting as it is.
                if (!adbAllowed) {
                    startPolicyEnforcer();
                    disableAdb();
                }
            }
        } catch (Exception ex) {
            Log2.error("setRoaming", ex);
            throw new AppException(ex);
        }

    }

    @Override
    public void setAirplaneAllowed(boolean h) throws AppException {
        try {
            airplaneAllowed = h;
            // Only the forbidding case acts; the receiver also switches airplane mode off each
            // time it is turned on.
            if (policyData == null || conditionMet) {
                if (!airplaneAllowed)
                    disableAirplane();
            }
        } catch (Exception ex) {
            Log2.error("setAirplane", ex);
            throw new AppException(ex);
        }

    }

    public boolean isAirplaneAllowed() throws AppException {
        return airplaneAllowed;
    }

    @Override
    public final void setMobileDataMode(int i) {
        // Mode 1 leaves mobile data alone; mode 2 enables it and mode 0 disables it, but only
        // while the restrictions are active.
        mobileDataMode = i;
        boolean enabled = false;
        if (policyData == null || conditionMet) {
            if (mobileDataMode != SECURITY_USER) {
                startPolicyEnforcer();
                enabled = mobileDataMode == 2;

                try {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Method dataMtd;
                    // The mobile-data switch on ConnectivityManager is not public API, so it is
                    // looked up and invoked by reflection; failing that, the ITelephony route
                    // below is tried.
                    dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                    dataMtd.setAccessible(true);
                    dataMtd.invoke(cm, enabled);
                } catch (Exception e) {
                    // fall back to the hidden ITelephony interface
                    try {
                        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Method mthd = Class.forName(manager.getClass().getName())
                                .getDeclaredMethod("getITelephony");
                        mthd.setAccessible(true);
                        Object telephonyInstance;
                        telephonyInstance = mthd.invoke(manager);

                        Method setData;
                        Class<?> telephonyClazz = Class.forName(telephonyInstance.getClass().getName());

                        // The ITelephony object has separate enable and disable methods instead of
                        // one that takes a boolean.
                        if (enabled)
                            setData = telephonyClazz.getDeclaredMethod("enableDataConnectivity");
                        else
                            setData = telephonyClazz.getDeclaredMethod("disableDataConnectivity");

                        setData.setAccessible(true);
                        // If this route fails too, the exception is swallowed and the data state
                        // stays unchanged, with no error reported to the caller.
                        setData.invoke(telephonyInstance);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void setOption16(String s) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsEnabled2(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsTypePolicyOne(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsTypePolicyTwo(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsTypePolicyZero(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsFilterPolicyOne(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsFilterPolicyZero(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsFilterPolicyTwo(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsFilterPolicyThree(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setSmsFilterPolicyFour(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setMobileEnabled2(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setVoiceEnabled2(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setAppInstallState2(int i) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setUsbState2(int i) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setUsbConnectionZero(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setUsbConnectionOne(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setUsbConnectionTwo(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setConferenceCallsPolicy2(int i) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setConferenceAudibleReminder(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setMicState(int i) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setMicSingleUser2(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void disableMicAudibleReminder() throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setNfcEnabled(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setRecoveryEnabled(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setWifiMacSpoofing(boolean b) throws AppException {
        throw new AppException("unsupported");
    }

    @Override
    public void setPassword(String password) throws AppException {
        // With a password policy, a null password only locks the screen, a password that is
        // accepted resets the password and locks, and a rejected one throws; without a policy, the
        // password is ignored and the keyguard is re-enabled.
        if (passwordPolicy != null) {
            if ((password == null) || passwordPolicy.resetPassword(password)) {
                passwordPolicy.lockNow();
            } else {
                throw new AppException("set password failed");
            }
        } else {
            (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(
                    Context.KEYGUARD_SERVICE)).reenableKeyguard();
        }
    }

    @Override
    public void wipe() throws AppException {
        try {
            // The SD card is wiped first, when the admin is present and available; its failure is
            // logged and does not stop the device wipe below.
            if (motorolaEdm != null && motorolaEdm.isAvailable()) {
                motorolaEdm.wipeSdCard();
            }
        } catch (AppException ex) {
            Log2.error("m_motorolaEDM.wipeSDCard", ex);
        }
        // Without a password policy, this throws after the SD-card wipe has already been
        // attempted.
        if (passwordPolicy != null) {
            passwordPolicy.wipeDevice();
        } else {
            throw new AppException("platform does not support wipe");
        }
    }

    @Override
    public final void playAlert(int alertType, int power, int length) {
        Uri uri = null;
        // Type 1 uses the alarm sound and type 2 the notification sound, while type 3 plays the
        // bundled SMS sound and returns at once; type 0 and any other value fall back to the
        // ringtone below.
        switch (alertType) {
            case 1:
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                break;
            case 2:
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                soundPool.play(smsSoundId, 1, 1, 0, 0, 1);
                return;
            case 0:
            default:
                break;
        }
        // A default URI lookup may return null, so the ringtone is also the fallback when the
        // chosen sound is missing.
        if (uri == null)
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(context, uri);
            // 1-5
            float volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .getStreamMaxVolume(AudioManager.STREAM_ALARM)
                    * power / 5f;
            // Played on the alarm stream; for example, a power of 5 gives the stream's full
            // maximum, and lower values give that fraction of it in fifths.
            mp.setAudioStreamType(AudioManager.STREAM_ALARM);
            // Looping keeps the sound playing for the full length even when the sound file is
            // shorter.
            mp.setLooping(true);
            mp.setVolume(volume, volume);
            mp.prepare();
            mp.start();
            // Blocks the calling thread for length seconds, for example 10 seconds for a length of
            // 10, before stopping and releasing the player.
            Thread.sleep(length * 1000);
            mp.stop();
            mp.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void lockApp(AppInfo appInfo, String instruction) {
        // Marks the lock as shown before starting the activity, and puts the instruction text and
        // the id of the app to lock into the extras.
        appLockShown = true;
        Bundle args = new Bundle();
        args.putString("BUNDLE_PASSWORD_STR", instruction);
        args.putString("BUNDLE_LOCK_APP_ID", appInfo.id);

        Intent in = new Intent().setClassName(context, "com.renmeno.mdc.AppLockActivity");
        // NEW_TASK is required because the context may not be an Activity; CLEAR_TASK replaces any
        // lock screen already showing with a fresh one.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.putExtras(args);
        context.startActivity(in);
    }

    @Override
    public int getSecurityFlags() {
        // Capability bits reported to the server: a fixed base value, a different value when a
        // password policy is present, which differs again outside the API 11 to 13 range.
        int flags = 2199;
        if (passwordPolicy != null) {
            flags = 2207;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                flags = 2303;
        }
        CTService ct = CTService.getInstance();
        // Bit 0x200 is added only when the CTService instance reports itself privileged.
        if (ct.isPrivileged())
            flags |= 0x200;
        return flags;
    }

    /**
     * Returns true when a conditional policy exists and is not met; otherwise it returns the given
     * value.
     */
    protected final boolean conditionOr(boolean condition) {
        return (policyData != null && !conditionMet) || condition;
    }

    /**
     * Shows the message on the main thread; CellInfo ignores a null or empty message.
     */
    private void scheduleWifiKill(String wifiTag) {
        handler.post(new CellInfo(this, wifiTag));
    }

    /**
     * Runs on a new daemon thread so the caller is not blocked by the adapter switch.
     */
    private void killBluetooth(boolean bluetoothOn) {
        (new CellListener(this, "Kill BT", bluetoothOn)).start();
    }

    /**
     * Returns true as soon as any declared activity belongs to an application flagged as a system
     * app or an updated system app; a package without activities returns false.
     */
    static boolean hasAppActivityFlag(PackageInfo packageInfo) {
        boolean app = false;
        if (packageInfo.activities != null) {
            for (int i = 0; i < packageInfo.activities.length; i++) {
                if ((packageInfo.activities[i].applicationInfo.flags & (android.content.pm.ApplicationInfo.FLAG_SYSTEM | android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                    app = true;
                    break;
                }
            }
        }
        return app;
    }

    /**
     * Returns the first running process whose importance is 100, the framework's foreground value,
     * or null when no process has it.
     */
    final ActivityManager.RunningAppProcessInfo getForegroundProcess() {
        List<ActivityManager.RunningAppProcessInfo> procInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : procInfos) {
            if (process.importance == 100)
                return process;
        }
        return null;
    }

    @Override
    public final void setConditionMet(boolean met) {
        // Called when a condition changes; every stored restriction is reapplied or released
        // according to the new value.
        conditionMet = met;
        applySecurity();
    }

    protected void applySecurity() {
        // With no conditional policy this does nothing, because the setters already applied their
        // values directly when they were called.
        if (policyData != null) {
            try {
                // Each setter checks the condition itself; an AppException from any of them skips
                // the ones after it in this list, and the error is logged.
                setWifiMode(wifiMode, wifiTag);
                setScreenLock(screenLocked, password);
                setBluetoothMode(bluetoothMode, bluetoothTag);
                setLocationMode(locationMode);
                setRoamingMode(roamingMode);
                setUnknownSourcesMode(unknownSourcesMode);
                setAdbAllowed(adbAllowed);
                setAirplaneAllowed(airplaneAllowed);
                setMobileDataMode(mobileDataMode);
            } catch (AppException e) {
                Log2.error("handleSecurityCondition", e);
            }
        }
    }

    @SuppressLint("NewApi")
    private void scheduleTimeAlert() {
        // Arms one exact wake-up alarm for the next change of the timed condition; it needs both a
        // policy and its time part to be set.
        if (policyData != null && policyData.a != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(SECURITY_TIME_ALERT);
            // The same action, request code 0 and flags give the same PendingIntent every time,
            // so each scheduling replaces the previous alarm rather than adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            Calendar startTime;
            // While the condition holds, the alarm targets the Calendar in policyData.a.b, and
            // otherwise the one in policyData.a.a; only its hour and minute are used.
            if (conditionMet) {
                startTime = policyData.a.b;
            } else {
                startTime = policyData.a.a;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Hours and minutes are compared, so a start time already reached moves the alarm to
            // tomorrow. At 14:30 with a start of 09:00 the alarm is set for 09:00 the next day; at
            // 08:10 it stays at 09:00 today.
            if (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                    >= startTime.get(Calendar.HOUR_OF_DAY) * 60 + startTime.get(Calendar.MINUTE)) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));

            // From API 23, setAndAllowWhileIdle lets the alarm fire while the device is idle in
            // Doze; earlier versions use set.
            if (Build.VERSION.SDK_INT >= 23)
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            Log2.info("startSecurityTimer no security conditions");
        }
    }

    /**
     * Returns true when the GPS state differed from the request and a new setting value was
     * written, and false when nothing needed to change.
     */
    @SuppressLint("InlinedApi")
    protected final boolean setGpsEnabled(boolean on) {
        boolean success = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Compares only the GPS provider, so a device with network location on and GPS off counts
        // as off.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) != on) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before KitKat, the allowed-providers list is written, for example "gps,network"
                // to enable and an empty string to disable.
                String allowed = on ? "gps,network" : "";
                CTService.getInstance().setSetting("android.provider.Settings$Secure",
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED, allowed);
            } else {
                // From KitKat, the location mode is written instead: 3 is high accuracy and 0 is
                // off.
                CTService.getInstance().setSetting("android.provider.Settings$Secure",
                        "location_mode",
                        on ? 3 : 0);
            }
            success = true;
        }
        return success;
    }

    /**
     * Writes 0 to the Secure key before API 17 and to the Global "adb_enabled" key from API 17 on.
     */
    static void disableAdb() {
        putSetting(Settings.Secure.ADB_ENABLED, "adb_enabled", false);

    }

    /**
     * The airplane flag moved from System to Global settings in API 17, so the target table is
     * chosen by version; 0 turns airplane mode off.
     */
    @SuppressWarnings("deprecation")
    private static void disableAirplane() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            CTService.getInstance().setSetting("android.provider.Settings$System",
                    Settings.System.AIRPLANE_MODE_ON, 0);
        else
            CTService.getInstance().setSetting("android.provider.Settings$Global",
                    Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    /**
     * Takes the key for the Secure table used before API 17 and the key for the Global table used
     * from API 17 on, and writes 1 or 0.
     */
    @SuppressWarnings("deprecation")
    private static void putSetting(String key, String keyGlobal, boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            CTService.getInstance().setSetting("android.provider.Settings$Secure",
                    key, on ? 1 : 0);
        else
            CTService.getInstance().setSetting("android.provider.Settings$Global",
                    keyGlobal, on ? 1 : 0);
    }

    /**
     * Reads a setting as a boolean from the same table putSetting would write to for this API
     * level; only the value 1 counts as enabled.
     */
    @SuppressWarnings("deprecation")
    private boolean isSettingEnabled(String key, String keyGlobal) {
        // A failed read counts as enabled, so under a disabling policy enforceSettings writes the
        // setting again, and under an enabling one it leaves it alone.
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                enabled = Settings.Secure.getInt(context
                        .getContentResolver(), key, 0) == 1;
            } else {
                Class<?> settingsGlobalClass = Class.forName("android.provider.Settings$Global");
                Method mtd = settingsGlobalClass.getMethod("getInt", ContentResolver.class, String.class);
                // Settings.Global is reached by reflection; the two-argument getInt throws when
                // the key is absent, which lands in the catch below and leaves the result true.
                int status = (Integer) mtd.invoke(null, context.getContentResolver(), keyGlobal);
                enabled = status == 1;
            }
        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * Returns true when Wi-Fi is off or no SSID is known, so callers never try to leave a network
     * in those cases.
     */
    private static boolean isConnectedToSecureWifi(
            Context context) {
        boolean connectedToSecureWifi = true;

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (wifi.isWifiEnabled() && wifiInfo != null && wifiInfo.getSSID() != null) {
            // The SSID from WifiInfo may be wrapped in quotes while scan results are not, so the
            // quotes are removed before comparing.
            String networkName = wifiInfo.getSSID().replace("\"", "");
            List<ScanResult> scanResults = wifi.getScanResults();
            // a network missing from the scan results counts as unsecured
            connectedToSecureWifi = false;
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID != null && scanResult.SSID.equals(networkName)) {
                        // The first scan entry with this SSID decides; for example,
                        // "[WPA2-PSK-CCMP][ESS]" counts as secured, while "[ESS]" or a WEP-only
                        // entry does not.
                        String capabilities = scanResult.capabilities.toLowerCase(Locale.US);
                        if (capabilities.contains("wpa") || capabilities.contains("psk")
                                || capabilities.contains("eap")) {
                            connectedToSecureWifi = true;
                        }
                        break;
                    }
                }
            }
        }
        return connectedToSecureWifi;
    }

    /**
     * Leaves the current network and deletes its saved configuration, so the device does not
     * rejoin it on its own; then it tells the user why.
     */
    private void disconnectWifi(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (wifiInfo != null) {
            wifi.disconnect();
            wifi.removeNetwork(wifiInfo.getNetworkId());
            scheduleWifiKill(LanguageStrings.getInstance().unsecureWifiProhibited);
        }
    }

    /**
     * Synchronized so that concurrent setters start at most one enforcer thread.
     */
    private synchronized void startPolicyEnforcer() {
        if (policyEnforcer == null) {
            policyEnforcer = new PasswordPolicy(this, (byte) 0);
            policyEnforcer.start();
        }
    }

    /**
     * The running thread compares the field with itself, so clearing it ends that thread within
     * one timeout, and a later start creates a new one.
     */
    final synchronized void stopPolicyEnforcer() {
        policyEnforcer = null;
    }

    /**
     * Follows the call state while a call is going on; when the call ends the restrictions are
     * enforced again (radios may have been switched during the call).
     */
    static final class ServiceHandle extends PhoneStateListener {
        final ASecurity security;

        /**
         * The byte argument is not used.
         */
        ServiceHandle(ASecurity security, byte unused) {
            this.security = security;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The state is recorded on every change, but restrictions are reapplied only on the
            // transition to idle.
            security.callState = state;
            if (state == TelephonyManager.CALL_STATE_IDLE)
                security.applySecurity();
        }
    }

    /**
     * Started after the GPS setting was changed: waits for the change to settle, then enforces
     * the location mode once more in case the user or the system switched it back.
     */
    static final class CellMonitor extends Thread {
        final ASecurity security;

        /**
         * A daemon thread, so it does not keep the process alive.
         */
        CellMonitor(ASecurity security) {
            super("CellMonitor");
            this.security = security;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                // Waits one timeout, 7000 ms by default; an interrupt ends the thread without a
                // recheck.
                Thread.sleep(security.timeout);
            } catch (InterruptedException e) {
                return;
            }
            if (security.locationMode != SECURITY_USER && security.conditionOr(true))
                security.setGpsEnabled(security.locationMode == 2);
        }
    }

    /**
     * Camera blocker for devices without the device-admin camera policy: holds the camera open
     * while the camera is not allowed, so no other app can use it.
     */
    static final class CellId extends Thread {
        final ASecurity security;

        /**
         * A daemon thread named for its job; it shares the camera and thread fields with the outer
         * object.
         */
        CellId(ASecurity security) {
            super("CameraBlocker");
            this.security = security;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                // Opens the camera once and then checks the flag every second; if Camera.open
                // throws, for example because another app holds the camera, the loop ends and the
                // error is logged.
                while (!security.screenLocked) {
                    if (security.camera == null)
                        security.camera = Camera.open();
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                Log2.error("ASecurity camera blocker", e);
            } finally {
                // Always releases the camera and clears both fields, which lets setScreenLock
                // start a new blocker later.
                if (security.camera != null)
                    security.camera.release();
                security.camera = null;
                security.thread = null;
            }
        }
    }

    /**
     * Runs on the main thread after Wi-Fi was switched off or left: tells the user why.
     */
    static final class CellInfo implements Runnable {
        final ASecurity security;
        final String message;

        CellInfo(ASecurity security, String message) {
            this.security = security;
            this.message = message;
        }

        @Override
        public void run() {
            // A null or empty message shows nothing, so Wi-Fi and Bluetooth changes made without a
            // tag happen silently.
            if (message != null && message.length() > 0)
                android.widget.Toast.makeText(security.context, message, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches Bluetooth on or off off the caller's thread and tells the user why it was
     * switched off.
     */
    static final class CellListener extends Thread {
        final ASecurity security;
        final boolean on;

        CellListener(ASecurity security, String name, boolean on) {
            super(name);
            this.security = security;
            this.on = on;
            setDaemon(true);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            try {
                // Devices without Bluetooth return a null adapter, and the thread then does
                // nothing.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null)
                    return;
                if (on)
                    adapter.enable();
                else {
                    adapter.disable();
                    // Only switching off is reported to the user, using the Bluetooth tag; a null
                    // tag shows no toast.
                    security.handler.post(new CellInfo(security, security.bluetoothTag));
                }
            } catch (Exception e) {
                Log2.error("ASecurity Kill BT", e);
            }
        }
    }

    /**
     * Policy enforcer: the settings written directly (roaming, unknown sources, USB debugging,
     * mobile data) raise no broadcast when the user changes them back, so they are checked every
     * few seconds and written again while the condition holds. Ends when stopPolicyEnforcer
     * drops it.
     */
    static final class PasswordPolicy extends Thread {
        final ASecurity security;

        PasswordPolicy(ASecurity security, byte unused) {
            super("PolicyEnforcer");
            this.security = security;
            setDaemon(true);
        }

        @Override
        public void run() {
            // The loop runs only while this thread is still the registered enforcer.
            while (security.policyEnforcer == this) {
                try {
                    Thread.sleep(security.timeout);
                } catch (InterruptedException e) {
                    break;
                }
                // Checked again after the sleep, so a stop during the wait prevents one more
                // rewrite pass.
                if (security.policyEnforcer != this)
                    break;
                security.enforceSettings();
            }
        }
    }

    /** Writes the directly written settings again where they differ from the policy. */
    final void enforceSettings() {
        // Does nothing while a conditional policy is set and its condition is not met.
        if (!(policyData == null || conditionMet))
            return;
        // Writes only when the current value differs from the forced one; for example, roaming
        // mode 0 with roaming read as on writes 0.
        if (roamingMode != SECURITY_USER && isSettingEnabled("data_roaming", "data_roaming") != (roamingMode == 2))
            putSetting("data_roaming", "data_roaming", roamingMode == 2);
        if (unknownSourcesMode != SECURITY_USER && isSettingEnabled("install_non_market_apps", "install_non_market_apps") != (unknownSourcesMode == 2))
            putSetting("install_non_market_apps", "install_non_market_apps", unknownSourcesMode == 2);
        // USB debugging is only ever forced off; allowing it never turns it back on.
        if (!adbAllowed && isSettingEnabled(Settings.Secure.ADB_ENABLED, "adb_enabled"))
            disableAdb();
    }

}
