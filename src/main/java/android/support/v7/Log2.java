/*
 * Writes each message to logcat under one tag and, once init has set a writer on the shared
 * instance, to the log file too; debug output passes only while level is 0. Every static method
 * funnels into write.
 */
package android.support.v7;

import android.util.Log;

import com.renmeno.android.lib.LogFileWriter;

/** The app's static logger: logcat, and the log file once init is called. */
public final class Log2 {
	private static final String TAG = "MyDevice";
	private static final Log2 instance = new Log2();
	private static int level;
	private LogFileWriter writer;
	private String version;

	public static Log2 getInstance() {
		return instance;
	}

	public void init(LogFileWriter writer, String version) {
		this.writer = writer;
		this.version = version;
	}

	/** 0 logs everything, 1 leaves out debug. */
	public static void setLevel(int level) {
		Log2.level = level;
	}

	public static boolean isDebugEnabled() {
		return level == 0;
	}

	public static void debug(String message) {
		if (isDebugEnabled()) write(Log.DEBUG, message, null);
	}

	public static void info(String message) {
		write(Log.INFO, message, null);
	}

	public static void info(String message, Throwable e) {
		write(Log.INFO, message, e);
	}

	public static void warn(String message) {
		write(Log.WARN, message, null);
	}

	public static void warn(String message, Throwable e) {
		write(Log.WARN, message, e);
	}

	public static void error(String message) {
		write(Log.ERROR, message, null);
	}

	public static void error(String message, Throwable e) {
		write(Log.ERROR, message, e);
	}

	public static void debug(String message, Throwable e) {
		if (isDebugEnabled()) write(Log.DEBUG, message, e);
	}

	private static void write(int priority, String message, Throwable e) {
		Log.println(priority, TAG, e == null ? message : message + '\n' + Log.getStackTraceString(e));
		LogFileWriter w = instance.writer;
		// The file gets the version given to init, the numeric priority and the throwable's string
		// form, not its stack trace; e.g. a warning is written as the version, 5, then the text.
		if (w != null) w.write(instance.version + " " + priority + " " + message + (e == null ? "" : " " + e));
	}
}
