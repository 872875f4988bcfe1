/*
 * Stand-in for the Samsung companion service (com.renmeno.safeservice, the ICTSafeService binder
 * the app binds to on a Samsung device). It keeps what it is told: every call in order, the
 * switches set through setX(boolean) (read back by an isX() of the same name), the admin
 * account, the Exchange configurations added, and the VPNs added (PPTP or L2TP) until deleteVpn.
 * Install and uninstall requests and encryption checks succeed.
 */
package com.renmeno.safeservice;

import android.os.IBinder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafeServiceProxy implements ICTSafeService {
    /** Every call, in order: the method name followed by its arguments. */
    public final List<String> calls = new ArrayList<String>();
    /** The last value of each switch set through setX(boolean), read back by an isX() of the same name. */
    public final Map<String, Boolean> flags = new HashMap<String, Boolean>();
    private final IBinder binder;
    /** The admin account registered through setAccount. */
    public String account;
    private final List<CTSafeEmailConfig> emailConfigs = new ArrayList<CTSafeEmailConfig>();
    /** The VPNs added, by the name given back: the arguments they came with. */
    public final Map<String, List<Object>> vpns = new HashMap<String, List<Object>>();
    private long lastId;

    public SafeServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void setAccount(String account) {
        calls.add("setAccount" + java.util.Arrays.asList(new Object[] {account}));
        this.account = account;
    }

    @Override
    public void init() {
        calls.add("init" + java.util.Arrays.asList(new Object[] {}));
    }

    @Override
    public String addPptpVpn(String name, String server, boolean encryption, String keyId, String passphrase) {
        return addVpn("addPptpVpn", name, server, encryption, keyId, passphrase);
    }

    @Override
    public String addL2tpVpn(String name, String server, String presharedKey, String s3, String s4, String s5, boolean flag, String keyId, String passphrase) {
        return addVpn("addL2tpVpn", name, server, presharedKey, s3, s4, s5, flag, keyId, passphrase);
    }

    private String addVpn(String call, Object... args) {
        calls.add(call + java.util.Arrays.asList(args));
        String name = String.valueOf(calls.size());
        vpns.put(name, java.util.Arrays.asList(args));
        return name;
    }

    @Override
    public boolean hasAccount(String account) {
        calls.add("hasAccount" + java.util.Arrays.asList(new Object[] {account}));
        return true;
    }

    @Override
    public long addEmailConfig(CTSafeEmailConfig config) {
        calls.add("addEmailConfig");
        config.id = ++lastId;
        emailConfigs.add(config);
        return config.id;
    }

    @Override
    public CTSafeEmailConfig[] getEmailConfigs() {
        calls.add("getEmailConfigs");
        return emailConfigs.toArray(new CTSafeEmailConfig[emailConfigs.size()]);
    }

    @Override
    public boolean removeEmailConfig(long id) {
        calls.add("removeEmailConfig" + id);
        for (CTSafeEmailConfig c : emailConfigs)
            if (c.id == id) return emailConfigs.remove(c);
        return false;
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
    public void setAutoSync(boolean flag) {
        calls.add("setAutoSync" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("AutoSync", flag);
    }

    @Override
    public boolean isSecure() {
        calls.add("isSecure" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Secure"));
    }

    @Override
    public void setBluetoothAllowed(boolean allowed) {
        calls.add("setBluetoothAllowed" + java.util.Arrays.asList(new Object[] {allowed}));
        flags.put("BluetoothAllowed", allowed);
    }

    @Override
    public boolean isDebug() {
        calls.add("isDebug" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Debug"));
    }

    @Override
    public void setSecure(boolean flag) {
        calls.add("setSecure" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Secure", flag);
    }

    @Override
    public boolean isLogEnabled() {
        calls.add("isLogEnabled" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("LogEnabled"));
    }

    @Override
    public void setDebug(boolean flag) {
        calls.add("setDebug" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Debug", flag);
    }

    @Override
    public boolean isAlert() {
        calls.add("isAlert" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Alert"));
    }

    @Override
    public void setLogEnabled(boolean flag) {
        calls.add("setLogEnabled" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("LogEnabled", flag);
    }

    @Override
    public boolean isBackup() {
        calls.add("isBackup" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Backup"));
    }

    @Override
    public void setAlert(boolean flag) {
        calls.add("setAlert" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Alert", flag);
    }

    @Override
    public boolean isPush() {
        calls.add("isPush" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Push"));
    }

    @Override
    public void setBackup(boolean flag) {
        calls.add("setBackup" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Backup", flag);
    }

    @Override
    public boolean isVerify() {
        calls.add("isVerify" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Verify"));
    }

    @Override
    public void setPush(boolean flag) {
        calls.add("setPush" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Push", flag);
    }

    @Override
    public boolean isCompress() {
        calls.add("isCompress" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Compress"));
    }

    @Override
    public void setVerify(boolean flag) {
        calls.add("setVerify" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Verify", flag);
    }

    @Override
    public boolean isRoaming() {
        calls.add("isRoaming" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Roaming"));
    }

    @Override
    public void setCompress(boolean flag) {
        calls.add("setCompress" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Compress", flag);
    }

    @Override
    public boolean isCache() {
        calls.add("isCache" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Cache"));
    }

    @Override
    public void setRoaming(boolean flag) {
        calls.add("setRoaming" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Roaming", flag);
    }

    @Override
    public boolean isStrict() {
        calls.add("isStrict" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Strict"));
    }

    @Override
    public void setCache(boolean flag) {
        calls.add("setCache" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Cache", flag);
    }

    @Override
    public boolean isQuiet() {
        calls.add("isQuiet" + java.util.Arrays.asList(new Object[] {}));
        return Boolean.TRUE.equals(flags.get("Quiet"));
    }

    @Override
    public void setStrict(boolean flag) {
        calls.add("setStrict" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Strict", flag);
    }

    @Override
    public void setQuiet(boolean flag) {
        calls.add("setQuiet" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Quiet", flag);
    }

    @Override
    public void setHidden(boolean flag) {
        calls.add("setHidden" + java.util.Arrays.asList(new Object[] {flag}));
        flags.put("Hidden", flag);
    }

    @Override
    public void reset() {
        calls.add("reset" + java.util.Arrays.asList(new Object[] {}));
    }

    @Override
    public void wipeSdCard() {
        calls.add("wipeSdCard" + java.util.Arrays.asList(new Object[] {}));
    }

    @Override
    public boolean checkState(boolean flag) {
        calls.add("checkState" + java.util.Arrays.asList(new Object[] {flag}));
        return true;
    }

    @Override
    public boolean installApplication(String apkFile, boolean flag) {
        calls.add("installApplication" + java.util.Arrays.asList(new Object[] {apkFile, flag}));
        return true;
    }

    @Override
    public void setDiskEncryption() {
        calls.add("setDiskEncryption" + java.util.Arrays.asList(new Object[] {}));
    }

    @Override
    public void setAccountOption(String account, boolean flag) {
        calls.add("setAccountOption" + java.util.Arrays.asList(new Object[] {account, flag}));
    }

    @Override
    public boolean isAccountValid(String account) {
        calls.add("isAccountValid" + java.util.Arrays.asList(new Object[] {account}));
        return true;
    }

    @Override
    public boolean uninstallApplication(String packageName) {
        calls.add("uninstallApplication" + java.util.Arrays.asList(new Object[] {packageName}));
        return true;
    }

    @Override
    public void deleteVpn(String vpnName) {
        calls.add("deleteVpn" + java.util.Arrays.asList(new Object[] {vpnName}));
        vpns.remove(vpnName);
    }
}
