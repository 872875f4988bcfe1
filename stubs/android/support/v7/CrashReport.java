package android.support.v7;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the outside crash-report service: MDApplication hands it the application and adds
 * custom key/value data. Nothing is sent anywhere; both calls only log.
 */
public final class CrashReport
{
	private CrashReport()
	{
	}

	/** Starts crash reporting for the application. */
	public static void start(Application application)
	{
		Log.i("CrashReport", "crash reporting started for " + application.getPackageName());
	}

	/** Adds a custom value to future crash reports. */
	public static void addCustomData(String key, String value)
	{
		Log.i("CrashReport", "custom data " + key + " added");
	}
}
