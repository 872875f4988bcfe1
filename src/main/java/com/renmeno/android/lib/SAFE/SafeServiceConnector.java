package com.renmeno.android.lib.SAFE;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.android.lib.AppManager;
import com.renmeno.android.lib.DiskEncryptionAdmin;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.mdc.MDService;
import com.renmeno.safeservice.ICTSafeService;

public final class SafeServiceConnector implements DiskEncryptionAdmin {

	//MEMBERS
	
	private Context context;
	private ServiceConnection serviceConnection;
	/**
	 * SafeServiceConnection writes this on connect and disconnect; getService reads it.
	 */
	ICTSafeService service;
	volatile boolean connected = false;
	// false when no bind was made or it was refused: then no connection comes to wait for
	private volatile boolean bound;
	
	//============================== /CONSTRUCTOR ==============================
	
	public SafeServiceConnector (Context context) {	
		this.context = context;
		this.serviceConnection = new SafeServiceConnection(this);
		
		// connect safe service
		try {
			Intent intent = new Intent("com.renmeno.safeservice.ICTSafeService").setPackage("com.renmeno.safeservice");
			// The bind happens only if startService resolved a service. Otherwise connected stays
			// false.
			// From Android 8 (API 26) a background start is refused; there the bind alone starts it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O || this.context.startService(intent) != null)
				bound = this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception ex) {
			// A start or bind error never fails construction; it is only passed to ay.b.
			Log2.error("connectCtService " + ex.getMessage() + " " + ex.toString());
		}
	}

	
	//==============================  /METHODS ==============================
	/**
	* Register admin via SAFE
	**/
	public final void registerAdmin(String p) {
		try { 			
			 getService().setAccount(p);

			 // MDService starts only when CTService is not yet activated. Any exception, including
			 // one from setAccount, goes to ay.a and is not rethrown.
			 if (!CTService.getInstance().isActivated()) {
					MDService.start(context, new AppManager(context, this, null, null, null));
				}

		} catch (Exception ex)	{
			Log2.error("registerAdmin", ex);
		}			
	}
	
	/**
	 * Getter of SAFE service connection, waits until it is connected
	 * @return SAFE service connection
	 */
	public final ICTSafeService getService() {
		// This waits on the connector's monitor for notifyAll from SafeServiceConnection until connected.
		// Without a bind, on the main thread (which delivers the connection) or on an interrupt it returns service as it is.
		if (!connected) {			
			synchronized (this) {
				try {
					while (!connected && bound && Looper.myLooper() != Looper.getMainLooper()) this.wait();
				}
				catch (InterruptedException e) {					
				}				
			}			
		}
		
		return service;		
	}

	public final boolean installApplication(String p) throws AppException {
		try {
			return getService().installApplication(p, false);			
		}
		catch (Exception ex) {
			Log2.error("installApplication", ex);
			throw new AppException(ex);
		}
	}

	
	/**
	 *  Uninstall application via SAFE service
	 *  @param p Application package/path name
	 *  @throws AppException
	 */	
	public final boolean uninstallApplication (String p) throws AppException {
		try {			
			return getService().uninstallApplication(p);
		}
		catch (Exception ex) {
			Log2.error("uninstallApplication", ex);
			throw new AppException(ex);
		}
	}
	
	public final void startDiskEncryption () {
		// This runs on its own thread because DiskEncryptionThread polls once a second until the
		// service reports completion.
		Thread t = new DiskEncryptionThread(this, "SAFE setDiskEncryption");
		t.start();
	}	
	
	public final void setDiskEncryption() throws AppException {
		try {
			getService().setDiskEncryption();		
		}
		catch (Exception ex) {
			Log2.error("setDiskEncryption", ex);
			throw new AppException(ex);
		}		
	}	
	
	public final void wipeSdCard() throws AppException {
		try {
			getService().wipeSdCard();	
		}
		catch (Exception ex) {
			Log2.error("wipeSD", ex);
			throw new AppException(ex);
		}
	}

}
