package com.renmeno.android;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the companion service app, as its AIDL defines it: CTService binds to
 * the app and talks to it through this proxy.
 */
public interface CTServiceStub extends IInterface
{
	String DESCRIPTOR = "com.renmeno.android.CTServiceStub";

	int getVersion() throws RemoteException;

	void enable() throws RemoteException;

	void registerPackage(String packageName) throws RemoteException;

	/** Installs the apk file on the device; true when it is installed. */
	boolean installPackage(String apkPath) throws RemoteException;

	boolean uninstallPackage(String packageName) throws RemoteException;

	/** Gets the installed app ready to be launched (stops what runs of it). */
	void prepareRun(String packageName) throws RemoteException;

	boolean launchApp(String packageName) throws RemoteException;

	boolean clearUserData(String packageName) throws RemoteException;

	/** The interface behind a bound binder: the local object, or a proxy to the other process. */
	static CTServiceStub asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof CTServiceStub)
		{
			return (CTServiceStub) local;
		}
		return new Proxy(binder);
	}

	/** Sends each call as one transaction, numbered in the order of the AIDL. */
	final class Proxy implements CTServiceStub
	{
		private final IBinder remote;

		Proxy(IBinder remote)
		{
			this.remote = remote;
		}

		public IBinder asBinder()
		{
			return remote;
		}

		public int getVersion() throws RemoteException
		{
			return call(IBinder.FIRST_CALL_TRANSACTION, null);
		}

		public void enable() throws RemoteException
		{
			call(IBinder.FIRST_CALL_TRANSACTION + 1, null);
		}

		public void registerPackage(String packageName) throws RemoteException
		{
			call(IBinder.FIRST_CALL_TRANSACTION + 2, packageName);
		}

		public boolean installPackage(String apkPath) throws RemoteException
		{
			return call(IBinder.FIRST_CALL_TRANSACTION + 3, apkPath) != 0;
		}

		public boolean uninstallPackage(String packageName) throws RemoteException
		{
			return call(IBinder.FIRST_CALL_TRANSACTION + 4, packageName) != 0;
		}

		public void prepareRun(String packageName) throws RemoteException
		{
			call(IBinder.FIRST_CALL_TRANSACTION + 5, packageName);
		}

		public boolean launchApp(String packageName) throws RemoteException
		{
			return call(IBinder.FIRST_CALL_TRANSACTION + 6, packageName) != 0;
		}

		public boolean clearUserData(String packageName) throws RemoteException
		{
			return call(IBinder.FIRST_CALL_TRANSACTION + 7, packageName) != 0;
		}

		private int call(int code, String argument) throws RemoteException
		{
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				if (argument != null)
				{
					data.writeString(argument);
				}
				remote.transact(code, data, reply, 0);
				reply.readException();
				return reply.dataAvail() >= 4 ? reply.readInt() : 0;
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
	}
}
