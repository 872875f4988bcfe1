package com.renmeno.android.lib.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;

import com.renmeno.android.CTServiceStub;
import com.renmeno.mdc.MDService;

import java.io.File;
import java.util.List;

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

	/** The client; made unbound when the service asks before the application has called init. */
	public static synchronized CTService getInstance()
	{
		if (instance == null && MDService.getInstance() != null)
		{
			instance = new CTService(MDService.getInstance().getApplicationContext());
		}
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

	/** True when the app may write system and secure settings itself. */
	public final boolean isPrivileged()
	{
		return context.checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS")
				== PackageManager.PERMISSION_GRANTED;
	}

	/** Writes an int setting through the given Settings class (e.g. android.provider.Settings$Global). */
	public final boolean setSetting(String settingsClass, String key, int value)
	{
		return put(settingsClass, "putInt", key, int.class, value);
	}

	/** Writes a string setting through the given Settings class. */
	public final boolean setSetting(String settingsClass, String key, String value)
	{
		return put(settingsClass, "putString", key, String.class, value);
	}

	private boolean put(String settingsClass, String method, String key, Class<?> type, Object value)
	{
		try
		{
			Object done = Class.forName(settingsClass).getMethod(method, ContentResolver.class, String.class, type)
					.invoke(null, context.getContentResolver(), key, value);
			return Boolean.TRUE.equals(done);
		}
		catch (Exception e)
		{
			Log2.error("CTService.setSetting " + key, e);
			return false;
		}
	}

	/** Whether the companion service is there for this app (CTServiceInstallActivity asks it). */
	public boolean isInstalled()
	{
		return isRunning();
	}

	public boolean canManagePackages()
	{
		return isActivated();
	}

	public boolean canRunApps()
	{
		return isActivated();
	}

	public boolean hasProcessAccess()
	{
		return isActivated();
	}

	/** Installs the apk file through the companion service; false while it is not activated or when it fails. */
	public boolean installPackage(String apkPath)
	{
		try
		{
			return isActivated() && remoteService.installPackage(apkPath);
		}
		catch (Exception e)
		{
			Log2.error("CTService.installPackage " + apkPath, e);
			return false;
		}
	}

	public boolean uninstallPackage(String packageName)
	{
		try
		{
			return isActivated() && remoteService.uninstallPackage(packageName);
		}
		catch (Exception e)
		{
			Log2.error("CTService.uninstallPackage " + packageName, e);
			return false;
		}
	}

	public void prepareRun(String packageName)
	{
		try
		{
			if (isActivated()) remoteService.prepareRun(packageName);
		}
		catch (Exception e)
		{
			Log2.error("CTService.prepareRun " + packageName, e);
		}
	}

	public boolean launchApp(String packageName)
	{
		try
		{
			return isActivated() && remoteService.launchApp(packageName);
		}
		catch (Exception e)
		{
			Log2.error("CTService.launchApp " + packageName, e);
			return false;
		}
	}

	public boolean clearUserData(String packageName)
	{
		try
		{
			return isActivated() && remoteService.clearUserData(packageName);
		}
		catch (Exception e)
		{
			Log2.error("CTService.clearUserData " + packageName, e);
			return false;
		}
	}

	/** RunningAppProcessInfo items, as ActivityManager gives them for this app only. */
	public List getRunningAppProcesses()
	{
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
	}

	/** RunningTaskInfo items, front task first. */
	public List getRunningTasks()
	{
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
	}

	/**
	 * The prompt screen for an install through the companion: a dialog shows EXTRA_MESSAGE; OK
	 * opens the package installer for EXTRA_PATH and waits for EXTRA_PACKAGE to be added, cancel
	 * gives up. Whoever waits on the shared ScanState learns the outcome: 1 installed (or handed
	 * to the installer when no package is named), 0 download failed, -1 dismissed.
	 */
	public static final class CTServiceActivity extends Activity
	{
		public static final String EXTRA_MESSAGE = "message";
		public static final String EXTRA_PACKAGE = "package";
		public static final String EXTRA_PATH = "path";

		AlertDialog dialog;
		private PackageAddedReceiver receiver;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			String packageName = intent.getStringExtra(EXTRA_PACKAGE);
			String path = intent.getStringExtra(EXTRA_PATH);
			ScanState state = ScanState.getInstance();
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(intent.getStringExtra(EXTRA_MESSAGE))
					.setCancelable(false)
					.setNegativeButton(LanguageStrings.getInstance().cancel, new DismissListener(this, state));
			if (packageName == null)
				builder.setPositiveButton(LanguageStrings.getInstance().ok, new ConfirmFileListener(this, state, path));
			else
				builder.setPositiveButton(LanguageStrings.getInstance().ok, new ConfirmPackageListener(this, state, packageName, path));
			dialog = builder.show();
		}

		/** Opens the system installer for the file; with a package name, waits for it to be added. */
		void install(Context context, String packageName, String path)
		{
			if (packageName != null)
				receiver = new PackageAddedReceiver(this, context, packageName, (byte) 0);
			Intent view = new Intent(Intent.ACTION_VIEW);
			view.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(view);
			if (packageName == null)
			{
				// Nothing to wait for: the file is with the installer.
				ScanState state = ScanState.getInstance();
				state.setState(1);
				state.notifyAll();
				finish();
			}
		}

		/** The prompt was refused: no install is waited for any more. */
		void cancelPrompt()
		{
			if (receiver != null)
			{
				unregisterReceiver(receiver);
				receiver = null;
			}
		}

		/** The install ended (the receiver has already unregistered itself). */
		void closeDialog()
		{
			receiver = null;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}
}
