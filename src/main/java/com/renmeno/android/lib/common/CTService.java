package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.Intent;
import android.support.v7.Log2;

import com.renmeno.android.CTServiceStub;

/**
 * Client of the companion service app, which does for this app what needs system rights. init
 * binds to the app when it is installed; until it is bound (and always when it is absent) the
 * client reports not running and not activated.
 */
public final class CTService
{
	/** The companion app's service, found by this action. */
	static final String SERVICE_ACTION = "com.renmeno.android.CTService";

	private static CTService instance;

	final Context context;
	/** The bound service; null while not connected. Set and cleared by CTServiceConnection. */
	volatile CTServiceStub remoteService;
	/** Interface version the bound service reported; 0 until known. */
	volatile int serviceVersion;

	private CTService(Context context)
	{
		this.context = context;
	}

	/**
	 * Creates the client once and binds to the companion app if it is installed. registerPackage
	 * also enables the service and registers this package with it once connected.
	 */
	public static synchronized void init(Context context, boolean registerPackage)
	{
		if (instance == null)
		{
			instance = new CTService(context.getApplicationContext());
		}
		instance.bind(registerPackage);
	}

	public static synchronized CTService getInstance()
	{
		return instance;
	}

	private void bind(boolean registerPackage)
	{
		Intent intent = new Intent(SERVICE_ACTION);
		if (context.getPackageManager().resolveService(intent, 0) == null)
		{
			Log2.info("CT service app not installed");
			return;
		}
		intent.setPackage(context.getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
		if (!context.bindService(intent, new CTServiceConnection(this, registerPackage), Context.BIND_AUTO_CREATE))
		{
			Log2.warn("CT service bind failed");
		}
	}

	/** True while the companion service is bound. */
	public final boolean isRunning()
	{
		return remoteService != null;
	}

	/** True when the bound service has answered with its interface version. */
	public final boolean isActivated()
	{
		return isRunning() && serviceVersion > 0;
	}
}
