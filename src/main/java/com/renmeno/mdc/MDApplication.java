/*
 * Sets up the application when the process starts. Outside a debugger it starts crash reporting
 * and attaches an encrypted device id. It then stores the application context in a static field,
 * initialises file logging with the app version and a level chosen by the debuggable flag, and
 * initialises the common service layer. getAppContext returns the stored context to code without a
 * context of its own.
 */
package com.renmeno.mdc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Debug;
import android.os.StrictMode;
import android.support.v7.Log2;
import android.support.v7.CrashReport;

import com.renmeno.android.lib.LogFileWriter;
import com.renmeno.android.lib.common.AndroidDeviceInfo;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.CryptoHelper;

public class MDApplication extends Application
{
	private static Context	appContext	= null;

    @SuppressLint("NewApi")  
    @Override
	public void onCreate()
	{
		super.onCreate();

		// Crash reporting is skipped while a debugger is attached.
		if (!Debug.isDebuggerConnected()) {
			CrashReport.start(this);
			// Any failure while reading the device id is swallowed so startup continues.
			try {
				String IMEI = readImei();
				if (IMEI != null) {
					// submit additional custom data
					CrashReport.addCustomData("IMEI", IMEI);
				}
			} catch (Throwable t) {
				// if anything goes wrong, ignore without crashing
			}
		}

		appContext = getApplicationContext();
		
		// App version
		String appVersion = "0.0.0";
		PackageManager manager = getApplicationContext().getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			appVersion = info.versionName;
		}
		catch (NameNotFoundException e)
		{
		}
		// Debuggable builds get log level 0 plus StrictMode logging of thread policy violations;
		// all others get level 1.
		boolean logD = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    
		// logging
		try
		{
			LogFileWriter logFileWriter = new LogFileWriter(getApplicationContext(), "ctmydevicelog.txt");
		
			Log2.getInstance().init(logFileWriter, appVersion);

			if (!logD)
			{
				Log2.setLevel(1);
			}
			else
			{
				Log2.setLevel(0);
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectAll()
						.penaltyLog()
						.build());
			}
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		

		CTService.init(getApplicationContext(), false);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext()
	{
		return appContext;
	}   
	
    private String readImei() {
    	String encryptedData = null;
        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(getApplicationContext(), false);
        try {
            String imei = deviceInfo.getDeviceId();
            CryptoHelper cryptoHelper = new CryptoHelper();
            // Any exception, including a null device id, leaves encryptedData null, so no custom
            // data is added.
            encryptedData = cryptoHelper.encryptWithKey(imei.getBytes("UTF8"), null);
        } catch (Exception e) {
        }
        return encryptedData;
    }
}
