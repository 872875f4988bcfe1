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
    void setAccount(String arg0) throws RemoteException;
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
    void setRecordCalls(boolean arg0) throws RemoteException;
    boolean isVerbose() throws RemoteException;
    void setNotify(boolean arg0) throws RemoteException;
    boolean isAutoAnswer() throws RemoteException;
    void setMuted(boolean arg0) throws RemoteException;
    boolean isSilent() throws RemoteException;
    void setVerbose(boolean arg0) throws RemoteException;
    boolean isBlocking() throws RemoteException;
    void setAutoAnswer(boolean arg0) throws RemoteException;
    boolean isSyncEnabled() throws RemoteException;
    void setSilent(boolean arg0) throws RemoteException;
    boolean isLogging() throws RemoteException;
    void setBlocking(boolean arg0) throws RemoteException;
    boolean isPaused() throws RemoteException;
    void setSyncEnabled(boolean arg0) throws RemoteException;
    boolean isSecure() throws RemoteException;
    void setLogging(boolean arg0) throws RemoteException;
    boolean isLocked() throws RemoteException;
    void setPaused(boolean arg0) throws RemoteException;
    boolean isBackground() throws RemoteException;
    void setSecure(boolean arg0) throws RemoteException;
    boolean isWifiOnly() throws RemoteException;
    void setLocked(boolean arg0) throws RemoteException;
    boolean isRetry() throws RemoteException;
    void setBackground(boolean arg0) throws RemoteException;
    boolean isTracking() throws RemoteException;
    void setWifiOnly(boolean arg0) throws RemoteException;
    boolean isPersistent() throws RemoteException;
    void setRetry(boolean arg0) throws RemoteException;
    boolean isActive() throws RemoteException;
    void setTracking(boolean arg0) throws RemoteException;
    boolean isServiceReady() throws RemoteException;
    void setPersistent(boolean arg0) throws RemoteException;
    boolean isServiceConnected() throws RemoteException;
    void resetAll() throws RemoteException;
    void wipeSdCard() throws RemoteException;
    boolean toggleFeature(boolean arg0) throws RemoteException;
    boolean enableFeature(String arg0, boolean arg1) throws RemoteException;
    boolean isKnownNumber(String arg0) throws RemoteException;
    void setServerAddress(String arg0) throws RemoteException;
    void shutdown() throws RemoteException;
}
