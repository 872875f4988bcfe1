/*
 * Stand-in for the binder interface of the LG companion service (com.renmeno.gateservice): the
 * methods its server-side dispatcher CTGateServiceStub calls, by transaction code.
 */
package com.renmeno.gateservice;

import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface GateService extends IInterface {
    String getVersion() throws RemoteException;
    void setAccount(String account) throws RemoteException;
    void disconnect() throws RemoteException;
    boolean authorize(String arg0, byte[] arg1, String arg2, String arg3) throws RemoteException;
    String addVpn(CTGateRequest request) throws RemoteException;
    boolean removeVpn(String name) throws RemoteException;
    String addExchangeConfig(CTGateExchangeConfig config) throws RemoteException;
    List<CTGateExchangeConfig> getExchangeConfigs() throws RemoteException;
    boolean removeExchangeConfig(String emailAddress) throws RemoteException;
    void setWifiAllowed(boolean allowed) throws RemoteException;
    boolean isNotify() throws RemoteException;
    void setBluetoothAllowed(boolean allowed) throws RemoteException;
    boolean isMuted() throws RemoteException;
    void setRecordCalls(boolean value) throws RemoteException;
    boolean isVerbose() throws RemoteException;
    void setNotify(boolean value) throws RemoteException;
    boolean isAutoAnswer() throws RemoteException;
    void setMuted(boolean value) throws RemoteException;
    boolean isSilent() throws RemoteException;
    void setVerbose(boolean value) throws RemoteException;
    boolean isBlocking() throws RemoteException;
    void setAutoAnswer(boolean value) throws RemoteException;
    boolean isSyncEnabled() throws RemoteException;
    void setSilent(boolean value) throws RemoteException;
    boolean isLogging() throws RemoteException;
    void setBlocking(boolean value) throws RemoteException;
    boolean isPaused() throws RemoteException;
    void setSyncEnabled(boolean value) throws RemoteException;
    boolean isSecure() throws RemoteException;
    void setLogging(boolean value) throws RemoteException;
    boolean isLocked() throws RemoteException;
    void setPaused(boolean value) throws RemoteException;
    boolean isBackground() throws RemoteException;
    void setSecure(boolean value) throws RemoteException;
    boolean isWifiOnly() throws RemoteException;
    void setLocked(boolean value) throws RemoteException;
    boolean isRetry() throws RemoteException;
    void setBackground(boolean value) throws RemoteException;
    boolean isTracking() throws RemoteException;
    void setWifiOnly(boolean value) throws RemoteException;
    boolean isPersistent() throws RemoteException;
    void setRetry(boolean value) throws RemoteException;
    boolean isActive() throws RemoteException;
    void setTracking(boolean value) throws RemoteException;
    boolean isServiceReady() throws RemoteException;
    void setPersistent(boolean value) throws RemoteException;
    boolean isServiceConnected() throws RemoteException;
    void resetAll() throws RemoteException;
    void wipeSdCard() throws RemoteException;
    boolean toggleFeature(boolean value) throws RemoteException;
    boolean installApplication(String apkFile, boolean flag) throws RemoteException;
    boolean uninstallApplication(String packageName) throws RemoteException;
    void setServerAddress(String address) throws RemoteException;
    void forceSetPassword() throws RemoteException;
}
