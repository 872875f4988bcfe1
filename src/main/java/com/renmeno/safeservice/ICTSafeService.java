/*
 * Declares the remote operations of the safe service: account setup, VPN and email-config
 * management, a series of boolean settings with getters and setters, and device actions such as
 * reset, SD-card wipe, encryption and installing or removing applications. CTSafeServiceStub gives
 * each method a transaction code and dispatches incoming calls to it, but implements none of them
 * itself; clients obtain an instance through CTSafeServiceStub.asInterface. Every method declares
 * RemoteException, which is how a failed binder call reaches the caller.
 */
package com.renmeno.safeservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICTSafeService extends IInterface {
	public abstract void setAccount(String s)
	  throws RemoteException;
	
	public abstract void init()
	  throws RemoteException;
	
	/**
	 * Returns a VPN name string, which the stub writes back as is, including null.
	 */
	public abstract String addPptpVpn(String name, String server, boolean encryption, String keyId, String passphrase)
	  throws RemoteException;
	
	/**
	 * Parameter order matters: the stub reads the nine values in exactly this sequence before
	 * calling the implementation.
	 */
	public abstract String addL2tpVpn(String name, String server, String presharedKey, String s3, String s4, String s5, boolean flag, String keyId, String passphrase)
	  throws RemoteException;
	
	public abstract boolean hasAccount(String s)
	  throws RemoteException;
	
	/**
	 * The config may be null: the stub passes null whenever the caller's presence flag is 0. The
	 * long result goes back to the caller unchanged.
	 */
	public abstract long addEmailConfig(CTSafeEmailConfig ctsafeemailconfig)
	  throws RemoteException;
	
	/**
	 * The result is sent with writeTypedArray, so a null array and null elements both survive the
	 * trip to the caller.
	 */
	public abstract CTSafeEmailConfig[] getEmailConfigs()
	  throws RemoteException;
	
	/**
	 * Takes a long id, the same type that addEmailConfig returns.
	 */
	public abstract boolean removeEmailConfig(long l)
	  throws RemoteException;
	
	public abstract void setWifiAllowed(boolean allowed)
	  throws RemoteException;
	
	public abstract boolean isNotify()
	  throws RemoteException;
	
	public abstract void setAutoSync(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isSecure()
	  throws RemoteException;
	
	public abstract void setBluetoothAllowed(boolean allowed)
	  throws RemoteException;
	
	public abstract boolean isDebug()
	  throws RemoteException;
	
	public abstract void setSecure(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isLogEnabled()
	  throws RemoteException;
	
	public abstract void setDebug(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isAlert()
	  throws RemoteException;
	
	public abstract void setLogEnabled(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isBackup()
	  throws RemoteException;
	
	public abstract void setAlert(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isPush()
	  throws RemoteException;
	
	public abstract void setBackup(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isVerify()
	  throws RemoteException;
	
	public abstract void setPush(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isCompress()
	  throws RemoteException;
	
	public abstract void setVerify(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isRoaming()
	  throws RemoteException;
	
	public abstract void setCompress(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isCache()
	  throws RemoteException;
	
	public abstract void setRoaming(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isStrict()
	  throws RemoteException;
	
	public abstract void setCache(boolean flag)
	  throws RemoteException;
	
	public abstract boolean isQuiet()
	  throws RemoteException;
	
	public abstract void setStrict(boolean flag)
	  throws RemoteException;
	
	public abstract void setQuiet(boolean flag)
	  throws RemoteException;
	
	/**
	 * Hidden, Wi-Fi and auto-sync can only be set: no getters are declared for them.
	 */
	public abstract void setHidden(boolean flag)
	  throws RemoteException;
	
	public abstract void reset()
	  throws RemoteException;
	
	public abstract void wipeSdCard()
	  throws RemoteException;
	
	public abstract boolean checkState(boolean flag)
	  throws RemoteException;
	
	/**
	 * The stub reads the string first and the flag second, and sends the boolean result back as 1
	 * or 0.
	 */
	public abstract boolean installApplication(String s, boolean flag)
	  throws RemoteException;
	
	public abstract void setDiskEncryption()
	  throws RemoteException;
	
	public abstract void setAccountOption(String s, boolean flag)
	  throws RemoteException;
	
	public abstract boolean isAccountValid(String s)
	  throws RemoteException;
	
	public abstract boolean uninstallApplication(String s)
	  throws RemoteException;
	
	public abstract void deleteVpn(String vpnName)
	  throws RemoteException;
}
