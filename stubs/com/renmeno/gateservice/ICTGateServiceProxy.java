/*
 * Stand-in for the LG companion service (com.renmeno.gateservice, the ICTGateService binder
 * the app binds to on an LG device). It keeps what it is told: every call in order, the
 * switches set through setX(boolean) (read back by an isX() of the same name), the admin
 * account, and the Exchange configurations and VPN requests applied (a VPN request until
 * removeVpn with its name, an Exchange configuration until removeExchangeConfig with its
 * address). As the device does, it answers each with a result broadcast
 * ("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT" success,
 * "com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR" ERROR_CODE 0).
 * Install and uninstall requests and encryption checks succeed.
 */
package com.renmeno.gateservice;

import android.os.IBinder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ICTGateServiceProxy implements GateService {
    /** Every call, in order: the method name followed by its arguments. */
    public final List<String> calls = new ArrayList<String>();
    /** The last value of each switch set through setX(boolean), read back by an isX() of the same name. */
    public final Map<String, Boolean> flags = new HashMap<String, Boolean>();
    private final IBinder binder;
    /** The admin account registered through setAccount. */
    public String account;
    public final List<CTGateExchangeConfig> exchangeConfigs = new ArrayList<CTGateExchangeConfig>();
    public final List<CTGateRequest> vpnRequests = new ArrayList<CTGateRequest>();

    public ICTGateServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    /** the device's context, as the companion service has its own */
    private static android.content.Context device() {
        try {
            return (android.content.Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public String getVersion() {
        calls.add("getVersion" + java.util.Arrays.asList(new Object[] {}));
        return String.valueOf(calls.size());
    }

    @Override
    public void setAccount(String account) {
        calls.add("setAccount" + java.util.Arrays.asList(new Object[] {account}));
        this.account = account;
    }

    @Override
    public void disconnect() {
        calls.add("disconnect" + java.util.Arrays.asList(new Object[] {}));
    }

    @Override
    public boolean authorize(String arg0, byte[] arg1, String arg2, String arg3) {
        calls.add("authorize" + java.util.Arrays.asList(new Object[] {arg0, arg1, arg2, arg3}));
        return true;
    }

    @Override
    public String addVpn(CTGateRequest request) {
        calls.add("addVpn");
        vpnRequests.add(request);
        device().sendBroadcast(new android.content.Intent("com.lge.mdm.intent.action.VPN_CONFIGURATION_RESULT")
                .putExtra("configCommand", "add").putExtra("configResult", "success"));
        return request.id;
    }

    @Override
    public boolean removeVpn(String name) {
        calls.add("removeVpn" + java.util.Arrays.asList(new Object[] {name}));
        vpnRequests.removeIf(r -> name.equals(r.name));
        return true;
    }

    @Override
    public String addExchangeConfig(CTGateExchangeConfig config) {
        calls.add("addExchangeConfig");
        exchangeConfigs.add(config);
        device().sendBroadcast(new android.content.Intent("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR").putExtra("ERROR_CODE", 0));
        return "ok";
    }

    @Override
    public List<CTGateExchangeConfig> getExchangeConfigs() {
        calls.add("getExchangeConfigs");
        return exchangeConfigs;
    }

    @Override
    public boolean removeExchangeConfig(String emailAddress) {
        calls.add("removeExchangeConfig" + java.util.Arrays.asList(new Object[] {emailAddress}));
        exchangeConfigs.removeIf(c -> emailAddress.equals(c.emailAddress));
        return true;
    }

    @Override
    public void setWifiAllowed(boolean allowed) {
        calls.add("setWifiAllowed" + java.util.Arrays.asList(new Object[] {allowed}));
        flags.put("WifiAllowed", allowed);
    }

    @Override
    public boolean isNotify() {
        calls.add("isNotify" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Notify"));
    }

    @Override
    public void setBluetoothAllowed(boolean allowed) {
        calls.add("setBluetoothAllowed" + java.util.Arrays.asList(new Object[] {allowed}));
        flags.put("BluetoothAllowed", allowed);
    }

    @Override
    public boolean isMuted() {
        calls.add("isMuted" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Muted"));
    }

    @Override
    public void setRecordCalls(boolean value) {
        calls.add("setRecordCalls" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("RecordCalls", value);
    }

    @Override
    public boolean isVerbose() {
        calls.add("isVerbose" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Verbose"));
    }

    @Override
    public void setNotify(boolean value) {
        calls.add("setNotify" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Notify", value);
    }

    @Override
    public boolean isAutoAnswer() {
        calls.add("isAutoAnswer" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("AutoAnswer"));
    }

    @Override
    public void setMuted(boolean value) {
        calls.add("setMuted" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Muted", value);
    }

    @Override
    public boolean isSilent() {
        calls.add("isSilent" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Silent"));
    }

    @Override
    public void setVerbose(boolean value) {
        calls.add("setVerbose" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Verbose", value);
    }

    @Override
    public boolean isBlocking() {
        calls.add("isBlocking" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Blocking"));
    }

    @Override
    public void setAutoAnswer(boolean value) {
        calls.add("setAutoAnswer" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("AutoAnswer", value);
    }

    @Override
    public boolean isSyncEnabled() {
        calls.add("isSyncEnabled" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("SyncEnabled"));
    }

    @Override
    public void setSilent(boolean value) {
        calls.add("setSilent" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Silent", value);
    }

    @Override
    public boolean isLogging() {
        calls.add("isLogging" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Logging"));
    }

    @Override
    public void setBlocking(boolean value) {
        calls.add("setBlocking" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Blocking", value);
    }

    @Override
    public boolean isPaused() {
        calls.add("isPaused" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Paused"));
    }

    @Override
    public void setSyncEnabled(boolean value) {
        calls.add("setSyncEnabled" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("SyncEnabled", value);
    }

    @Override
    public boolean isSecure() {
        calls.add("isSecure" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Secure"));
    }

    @Override
    public void setLogging(boolean value) {
        calls.add("setLogging" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Logging", value);
    }

    @Override
    public boolean isLocked() {
        calls.add("isLocked" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Locked"));
    }

    @Override
    public void setPaused(boolean value) {
        calls.add("setPaused" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Paused", value);
    }

    @Override
    public boolean isBackground() {
        calls.add("isBackground" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Background"));
    }

    @Override
    public void setSecure(boolean value) {
        calls.add("setSecure" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Secure", value);
    }

    @Override
    public boolean isWifiOnly() {
        calls.add("isWifiOnly" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("WifiOnly"));
    }

    @Override
    public void setLocked(boolean value) {
        calls.add("setLocked" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Locked", value);
    }

    @Override
    public boolean isRetry() {
        calls.add("isRetry" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Retry"));
    }

    @Override
    public void setBackground(boolean value) {
        calls.add("setBackground" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Background", value);
    }

    @Override
    public boolean isTracking() {
        calls.add("isTracking" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Tracking"));
    }

    @Override
    public void setWifiOnly(boolean value) {
        calls.add("setWifiOnly" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("WifiOnly", value);
    }

    @Override
    public boolean isPersistent() {
        calls.add("isPersistent" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Persistent"));
    }

    @Override
    public void setRetry(boolean value) {
        calls.add("setRetry" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Retry", value);
    }

    @Override
    public boolean isActive() {
        calls.add("isActive" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Active"));
    }

    @Override
    public void setTracking(boolean value) {
        calls.add("setTracking" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Tracking", value);
    }

    @Override
    public boolean isServiceReady() {
        calls.add("isServiceReady" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("ServiceReady"));
    }

    @Override
    public void setPersistent(boolean value) {
        calls.add("setPersistent" + java.util.Arrays.asList(new Object[] {value}));
        flags.put("Persistent", value);
    }

    @Override
    public boolean isServiceConnected() {
        calls.add("isServiceConnected" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("ServiceConnected"));
    }

    @Override
    public void resetAll() {
        calls.add("resetAll" + java.util.Arrays.asList(new Object[] {}));
    }

    @Override
    public void wipeSdCard() {
        calls.add("wipeSdCard" + java.util.Arrays.asList(new Object[] {}));
    }

    @Override
    public boolean toggleFeature(boolean value) {
        calls.add("toggleFeature" + java.util.Arrays.asList(new Object[] {value}));
        return true;
    }

    @Override
    public boolean installApplication(String apkFile, boolean flag) {
        calls.add("installApplication" + java.util.Arrays.asList(new Object[] {apkFile, flag}));
        return true;
    }

    @Override
    public boolean uninstallApplication(String packageName) {
        calls.add("uninstallApplication" + java.util.Arrays.asList(new Object[] {packageName}));
        return true;
    }

    @Override
    public void setServerAddress(String address) {
        calls.add("setServerAddress" + java.util.Arrays.asList(new Object[] {address}));
    }

    @Override
    public void forceSetPassword() {
        calls.add("forceSetPassword" + java.util.Arrays.asList(new Object[] {}));
    }
}
