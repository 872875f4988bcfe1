/*
 * Gathers device, telephony, network, battery, storage, audio and display facts through Android
 * system services and returns them through the NetworkState interface, often under method names
 * that do not match the value returned (getAddress gives the manufacturer, getVersion the
 * subscriber ID). The constructor caches the system service managers that most getters use, and
 * can start a helper looper thread. setListener ties a battery broadcast receiver's registration
 * to whether a listener is set, and finalize quits the looper and clears the listener. Most
 * getters query the platform on every call; battery readings come from the sticky
 * ACTION_BATTERY_CHANGED intent, and some values fall back to /proc files or shell commands.
 */
package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.AppException;
import android.support.v7.Log2;
import android.support.v7.ScreenSize;
import android.support.v7.StorageStats;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.renmeno.clientAPI.CellInfo;
import com.renmeno.clientAPI.NetworkState;
import com.renmeno.clientAPI.ResultListener;
import com.renmeno.clientAPI.WifiConnectionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Each interface method is mapped onto one platform query, so callers must rely on what a method
 * returns rather than on its name.
 */
public class AndroidDeviceInfo implements NetworkState {

	/**
	 * Used for every system-service lookup, settings read and receiver registration; a null
	 * context makes the constructor throw NullPointerException at its first getSystemService call.
	 */
	protected Context context			= null;
	protected TelephonyManager telephonyManager	= null;
	private ConnectivityManager connectivityManager = null;
	private LocationManager locationManager = null;
	private WifiManager wifiManager = null;
	AudioManager audioManager	= null;
	/**
	 * Starts at -1 and is returned unchanged by getLevel; this class's own methods only read it.
	 */
	int signalStrength	= -1;
	/**
	 * Starts as DATA_DISCONNECTED and is returned unchanged by getStatus; this class's own methods
	 * only read it.
	 */
	int dataState		= TelephonyManager.DATA_DISCONNECTED;
	int lastCellId		= -1;
	int lastLac			= -1;
	int lastPsc			= -1;
	int lastRssi		= -1;
	String cachedString	= null;
	PhoneStateMonitor statusCallback = null;
	private com.renmeno.android.lib.common.LooperThread looperThread = null;
	/**
	 * The current result listener; whether it is null decides whether batteryReceiver is
	 * registered.
	 */
	ResultListener listener = null;
	/**
	 * Tracks registration so the receiver is never registered twice or unregistered while not
	 * registered, since unregisterReceiver throws IllegalArgumentException for an unknown
	 * receiver.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Created once per instance so the very same object is passed to registerReceiver and later to
	 * unregisterReceiver.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);



	/**
	 * Caches the telephony, audio, connectivity, location and Wi-Fi managers for the getters; when
	 * startLooper is true it also starts a helper looper thread before returning.
	 */
	public AndroidDeviceInfo ( final Context context, final boolean startLooper ) {
		this.context	= context;
		telephonyManager	= (TelephonyManager) this.context.getSystemService ( Context.TELEPHONY_SERVICE );
		audioManager		= (AudioManager) this.context.getSystemService ( Context.AUDIO_SERVICE );
		connectivityManager	= (ConnectivityManager) this.context.getSystemService ( Context.CONNECTIVITY_SERVICE );
		locationManager = (LocationManager) this.context.getSystemService ( Context.LOCATION_SERVICE );
		wifiManager	= (WifiManager) this.context.getSystemService ( Context.WIFI_SERVICE );
		// The thread is started only on request; finalize quits its looper only when one was
		// started.
		if (startLooper) {
			looperThread = new com.renmeno.android.lib.common.LooperThread ( this, (byte) 0 );
			looperThread.start ( );
		}
	}


	/**
	 * Runs at garbage collection: quits the helper thread's looper, then unregisters the battery
	 * receiver by clearing the listener.
	 */
	@Override
	protected void finalize ( ) {
		// Any exception while quitting is ignored so that the listener cleanup below still runs.
		try {
			if (looperThread != null) {
				looperThread.handler.getLooper ( ).quit ( );
				looperThread = null;
			}
		} catch (Exception e) { }
		setListener ( null );
	}


	/**
	 * Builds a fixed list of integer codes in this exact insertion order; the list is rebuilt on
	 * every call, so each caller gets its own array.
	 */
	@Override
	public final int[] getSignalLevels() {
		Vector<Integer> result	= new Vector<Integer>( );
		int[] retValue			= null;

		result.add ( 10000 );
		result.add ( 10001 );
		result.add ( 10002 );
		result.add ( 10003 );
		result.add ( 10004 );
		result.add ( 10006 );
		result.add ( 10008 );
		result.add ( 10009 );
		result.add ( 20002 );
		result.add ( 20005 );
		result.add ( 20006 );
		result.add ( 20001 );
		result.add ( 20009 );
		result.add ( 20003 );
		result.add ( 30000 );
		result.add ( 20015 );
		result.add ( 20016 );
		result.add ( 20017 );
		result.add ( 20018 );
		result.add ( 20008 );
		result.add ( 20012 );
		result.add ( 20013 );
		result.add ( 20007 );
		result.add ( 20020 );
		result.add ( 20021 );
		result.add ( 20023 );
		result.add ( 20022 );
		result.add ( 10012 );
		result.add ( 10010 );
		result.add ( 20004 );
		result.add ( 10014 );
		result.add ( 10011 );
		result.add ( 10007 );
		result.add ( 20024 );
		result.add ( 20025 );
		result.add ( 20026 );
		result.add ( 20027 );
		result.add ( 10005 );
		result.add ( 55003 );
		result.add ( 52000 );
		result.add ( 50000 );
		result.add ( 51000 );
		result.add ( 57000 );
		result.add ( 58000 );
		result.add ( 58001 );
		result.add ( 10016 );

 		// Unboxes the Vector into a plain int array of the same length and order.
 		retValue = new int [ result.size ( ) ];
 		for ( int i=0; i < result.size ( ) ; i++ ) {
 			retValue [ i ] = (Integer) result.get ( i );
 		}

 		return retValue;
	}


	/**
	 * Registers batteryReceiver for ACTION_BATTERY_CHANGED on the first non-null listener and
	 * unregisters it when the listener is cleared; swapping one non-null listener for another
	 * keeps the existing registration.
	 */
	@Override
	public final void setListener ( ResultListener listener ) {
		this.listener = listener;
		if (listener != null && !receiverRegistered) {
			// The flag is set before registering, so a repeated non-null call skips registration.
			receiverRegistered = true;
			context.registerReceiver ( batteryReceiver, new IntentFilter ( Intent.ACTION_BATTERY_CHANGED ) );
		} else if (listener == null && receiverRegistered) {
			receiverRegistered = false;
			context.unregisterReceiver ( batteryReceiver );
		}
	}


	@Override
	public final String getName ( ) {
		// A fixed label, returned whatever platform version is actually running.
		return "Android_1_5";
	}


	@Override
	public final String getAddress ( ) {
		// Returns the manufacturer string from Build, not a network address.
		return Build.MANUFACTURER;
	}


	@Override
	public final String getHost ( ) {
		// Returns the device model string from Build.
		return Build.MODEL;
	}


	@Override
	public final String getPort ( ) {
		// Returns the product name string from Build.
		return Build.PRODUCT;
	}


	/**
	 * Prefers the telephony device ID, falls back to the secure ANDROID_ID setting when that is
	 * null, and throws only if both are null.
	 */
	@Override
	public final String getDeviceId ( )
				throws AppException {
		String retValue	= null;

		retValue = telephonyManager.getDeviceId ( );
		if (retValue != null) {
			// All whitespace is removed, e.g. "12 34 56" becomes "123456".
			retValue	= retValue.replaceAll("\\s+","");
		} else {
			retValue = Settings.Secure.getString ( context.getContentResolver ( ), Settings.Secure.ANDROID_ID );
		}

		if ( retValue==null ) {
			throw new AppException ( "Failed to get IMEI" );
		}

		return retValue;
	}


	/**
	 * Returns the SIM subscriber ID and throws AppException when the platform returns null.
	 */
	@Override
	public final String getVersion ( )
				throws AppException {
		String retValue	= null;

		retValue	= telephonyManager.getSubscriberId ( );

		if ( retValue==null ) {
			throw new AppException ( "Failed to get IMSI" );
		}

		return retValue;
	}


	@Override
	public final String getProvider ( )
				throws AppException {
		String retValue	= null;

		retValue	= telephonyManager.getLine1Number ( );

		if ( retValue==null || retValue.length ( ) <= 0 ) {
			throw new AppException ( "failed to get MSISDN" );
		}

		return retValue;
	}


	@Override
	public final String getSsid ( ) {
		// Returns the platform release string.
		return Build.VERSION.RELEASE;
	}


	@Override
	public final String getBssid ( ) {
		// Returns the build fingerprint string.
		return Build.FINGERPRINT;
	}


	@Override
	public final ScreenSize getLocation ( ) {
		// Returns the raw size from getRealDisplaySize with no orientation adjustment.
		return getRealDisplaySize ( );
	}


	/**
	 * Swaps width and height when the display is rotated 90 or 270 degrees; e.g. a 1080x1920
	 * reading becomes 1920x1080 at ROTATION_90 and stays 1080x1920 at ROTATION_0 or ROTATION_180.
	 */
	@Override
	public final ScreenSize getLastLocation ( ) {
		WindowManager windowManager = (WindowManager) context.getSystemService ( Context.WINDOW_SERVICE );
		ScreenSize displaySize	 = getRealDisplaySize ( );

		if (windowManager.getDefaultDisplay ( ).getOrientation ( ) == Surface.ROTATION_0 || windowManager.getDefaultDisplay ( ).getOrientation ( ) == Surface.ROTATION_180 ) {
			return new ScreenSize ( displaySize.width, displaySize.height );
		} else {
			return new ScreenSize ( displaySize.height, displaySize.width );
		}
	}


	/**
	 * Reads the full display size through reflection: getRealSize from API 17, getRawWidth and
	 * getRawHeight below it.
	 */
	private ScreenSize getRealDisplaySize ( ) {
		WindowManager windowManager = (WindowManager) context.getSystemService ( Context.WINDOW_SERVICE );
		Display display	 = windowManager.getDefaultDisplay ( );
		ScreenSize retValue;

		try {
			if (Build.VERSION.SDK_INT >= 17) {
				Method mGetRealSize = Display.class.getDeclaredMethod ( "getRealSize", Point.class );
				Point realSize = new Point();
				mGetRealSize.invoke ( display, realSize );
				retValue = new ScreenSize ( realSize.x, realSize.y );
			} else {
				Method mGetRawW = Display.class.getMethod ( "getRawWidth" );
				Method mGetRawH = Display.class.getMethod ( "getRawHeight" );
				int realW = (Integer) mGetRawW.invoke ( display );
				int realH = (Integer) mGetRawH.invoke ( display );
				retValue = new ScreenSize ( realW, realH );
			}
		} catch (Exception e) {
			// Any reflection failure falls back to getWidth and getHeight, which may leave out
			// areas such as the navigation bar.
			retValue	= new ScreenSize ( display.getWidth ( ), display.getHeight ( ) );
		}

		return retValue;
	}


	/**
	 * Returns the first non-loopback IPv4 address found across all interfaces in enumeration
	 * order, or null when there is none or enumeration fails.
	 */
	@Override
	public final String getDescription ( ) {
		String retValue	= null;

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						// Upper-casing leaves dotted IPv4 strings unchanged; IPv6 addresses fail
						// the IPv4 check below and are skipped.
						String hostAddress = inetAddress.getHostAddress().toUpperCase(Locale.US);
						if (InetAddressUtils.isIPv4Address(hostAddress)) {
							return hostAddress;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Failures are logged at debug level and fall through to the null result.
			Log2.debug("getIPAddress", ex);
		}
		return retValue;
	}


	/**
	 * Returns the Wi-Fi MAC address in lower case, or null when the platform reports none; any
	 * exception while querying is logged and rethrown as AppException.
	 */
	@Override
	public final String getToken ( )
					throws AppException {
		String retValue	= null;

		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo ( );
			retValue	= wifiInf.getMacAddress ( );
			if (retValue != null) {
				retValue	= retValue.toLowerCase ( Locale.US );
			}
		} catch (Exception e) {
			Log2.error("getMACAddress", e);
			throw new AppException( e );
		}

		return retValue;
	}


	@Override
	public final int getLevel ( ) {
		return signalStrength;
	}


	/**
	 * Reads the level extra from the sticky battery intent; registering a null receiver only
	 * returns that intent without subscribing. The value is the raw level, not scaled by
	 * EXTRA_SCALE, and a missing extra gives 0.
	 */
	@Override
	public final int getCount ( ) {
		int retValue	= -1;

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
		retValue	= batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );

		return retValue;
	}


	/**
	 * Prefers the SIM operator name; a null or empty one falls back to the network operator name,
	 * which throws only when null, so an empty network name is returned as is.
	 */
	@Override
	public final String getPath ( )
				throws AppException {
		String retValue	= null;

		retValue	= telephonyManager.getSimOperatorName ( );

		if ( !(retValue==null || retValue.length () == 0) ) {
			return retValue;
		}

		retValue	= telephonyManager.getNetworkOperatorName ( );

		if ( retValue==null ) {
			throw new AppException ( "Failed to get operator name" );
		}

		return retValue;
	}


	/**
	 * Runs top once, limited to one process and one iteration, and reads its whole output; after
	 * commas and percent signs are stripped it sums the second and fourth space-separated tokens,
	 * e.g. output starting "User 5%, System 3%" becomes "User 5 System 3" and gives 8.
	 */
	@Override
	public final int getIndex ( )
				throws AppException {
		try {
			String cpuStats = "";
			String[] params = { "top", "-m", "1", "-n", "1" };

			ProcessBuilder pb = new ProcessBuilder ( params );
			java.lang.Process process = pb.start();
			InputStream input = process.getInputStream();
			byte[] byte1 = new byte[1024];
			int count;

			while ( ( ( count = input.read ( byte1 ) ) != -1 )  ) {
				// Each chunk is also echoed to standard output as it is read.
				System.out.println ( new String ( byte1, 0, count ) );
				cpuStats += new String ( byte1, 0, count );
			}

			input.close ( );
			process.destroy ( );

			cpuStats = cpuStats.replace( "," ,"" );
			cpuStats = cpuStats.replace( "%" ,"" );
			String[] cpuLine = cpuStats.split( " " );
			// Fewer than four tokens, a non-numeric token or any I/O failure all end in the
			// AppException below.
			if ( cpuLine.length >= 4 ) {
				return Integer.parseInt ( cpuLine [ 1 ] ) + Integer.parseInt ( cpuLine [ 3 ] );
			}
		} catch ( Exception e ) { }

		throw new AppException ( "Unable to get CPU usage" );
	}


	/**
	 * Scans /proc/meminfo for the first line containing MemTotal and multiplies its kB figure by
	 * 1024 to get bytes, e.g. "MemTotal:  2048 kB" gives 2097152.
	 */
	@Override
	public final long getDuration ( )
				throws AppException {
		RandomAccessFile 	reader = null;
		long 				retValue	= 0;

		try {
			reader = new RandomAccessFile ( "/proc/meminfo", "r" );
			String load = null;
			do {
				load = reader.readLine ( );
				if ( load==null ) {
					// Reaching end of file without a MemTotal line fails; that AppException is
					// wrapped again by the catch below.
					throw new AppException ( "Failed to get memory info" );
				}
			} while (!load.contains( "MemTotal" ));
			// Collapsing the whitespace puts the number at index 1 whatever the column padding.
			load = load.trim (). replaceAll ( "\\s+"," " );

			String [] memLine = load.split ( " " );
			retValue = Long.parseLong ( memLine [ 1 ] );
			retValue	*= 1024l;

		} catch ( Exception e ) {
			throw new AppException ( e );
		} finally {
			// The reader is closed on every path, and close errors are ignored.
			if ( reader!=null ) {
				try {
					reader.close ( );
				} catch ( IOException e ) { }
			}
		}

		return retValue;
	}


	@Override
	public final long getSize ( ) {
		// Returns the available memory in bytes as reported by ActivityManager.
		ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo( memoryInfo );
	    return memoryInfo.availMem;
	}


	@Override
	public final String getUri ( )
				throws AppException {
		String retValue	= null;

		// Maps the ringer mode to Silent, Vibrate or Normal; any other value throws.
		switch ( audioManager.getRingerMode() ) {
	    case AudioManager.RINGER_MODE_SILENT:
	    	retValue	= "Silent";
	        break;
	    case AudioManager.RINGER_MODE_VIBRATE:
	    	retValue	= "Vibrate";
	        break;
	    case AudioManager.RINGER_MODE_NORMAL:
	    	retValue	= "Normal";
	        break;
	    default:
	    	throw new AppException ( "invalid ringer mode" );
		}

	    return retValue;
	}


	@Override
	public final int getMcc ( ) {
		// Returns the current ring stream volume.
		return audioManager.getStreamVolume ( AudioManager.STREAM_RING );
	}


	/**
	 * Returns "WIFI" when the active network's type name is WIFI, otherwise that network's subtype
	 * name; with no active network getActiveNetworkInfo returns null, and the resulting exception
	 * is rethrown as AppException.
	 */
	@Override
	public String getImei() throws AppException {
		String retValue = null;
		try {
			ConnectivityManager cellMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cellMan.getActiveNetworkInfo().getTypeName().compareTo("WIFI") == 0) {
				retValue = "WIFI";
			} else {
				retValue = cellMan.getActiveNetworkInfo().getSubtypeName();
			}
		} catch (Exception ex) {
			throw new AppException(ex);
		}
		return retValue;
	}


	@Override
	public final int getMnc ( ) {
		// Returns 1 when the speakerphone is on and 0 otherwise.
		int retValue	= 0;

		if ( audioManager.isSpeakerphoneOn ( ) )  {
			retValue	= 1;
		}
		return retValue;
	}


	@Override
	public final int getVoiceCallVolume ( ) {
		// Returns the current voice call stream volume.
		return audioManager.getStreamVolume ( AudioManager.STREAM_VOICE_CALL );
	}


	@Override
	public final String getCode ( ) {
		// Java's Locale reports Hebrew under the legacy code iw, so it is renamed he; e.g. a
		// Hebrew locale yields "HE" and an English one "EN".
		Locale locale = Locale.getDefault ( );
		String language = locale.getLanguage ( );
		if (language.compareToIgnoreCase ( "iw" ) == 0) {
			language	= "he";
		}

		return language.toUpperCase ( Locale.US );
	}


	/**
	 * Index 0 sums the system and data partitions, 1 is the system root, 2 the data directory and
	 * 3, present only when external storage is mounted, the external storage; the array length, 3
	 * or 4, tells the caller which case applies.
	 */
	@Override
	public final StorageStats[] getSlots ( ) {
		StorageStats extDevice	= null;
		StorageStats memInt		= null;
		StorageStats memNat		= null;

		StorageStats[] retValue	= null;

		// check for extDevice
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			retValue			= new StorageStats[4];

			extDevice			= new StorageStats();
			File sd = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(sd.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long totalBlocks = stat.getBlockCount();
			// The path is a fixed string, not the directory actually queried.
			extDevice.path		= "/sdcard/";
			extDevice.type		= "NM";
			// Bytes are blocks times block size in long arithmetic, e.g. 1000 available blocks of
			// 4096 bytes give 4096000.
			extDevice.freeBytes	= availableBlocks * blockSize;
			extDevice.totalBytes= totalBlocks * blockSize;
			retValue [ 3 ]		= extDevice;

		} else {
			retValue			= new StorageStats[3];
		}

		File root = Environment.getRootDirectory();
		StatFs stat = new StatFs(root.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();
		memInt  = new StorageStats();
		memInt.path = root.getPath();
		memInt.type = "NI";
		memInt.freeBytes = availableBlocks * blockSize;
		memInt.totalBytes = totalBlocks * blockSize;
		retValue [ 1 ]  = memInt;

		root = Environment.getDataDirectory();
		stat = new StatFs(root.getPath());
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		totalBlocks = stat.getBlockCount();
		memNat  = new StorageStats();
		memNat.path = root.getPath();
		memNat.type = "NI";
		memNat.freeBytes = availableBlocks * blockSize;
		memNat.totalBytes = totalBlocks * blockSize;
		retValue [ 2 ]  = memNat;

		StorageStats ss	= new StorageStats();
		ss.path = "/";
		ss.type = "NI";
		// The combined entry adds the system and data figures.
		ss.freeBytes = memInt.freeBytes + memNat.freeBytes;
		ss.totalBytes = memInt.totalBytes + memNat.totalBytes;
		retValue [ 0 ]  = ss;

		return retValue;
	}


	/**
	 * Returns the digits after the first three of the SIM operator code, i.e. the mobile network
	 * code, e.g. "310260" gives 260; no SIM or a non-numeric code throws AppException carrying the
	 * cause's text.
	 */
	@Override
	public final int getBatteryLevel ( )
				throws AppException {
		int retValue	= 0;

		try {
			String networkOperator = telephonyManager.getSimOperator ( );

			if ( networkOperator != null && networkOperator.length () > 0 ) {
				retValue	= Integer.parseInt ( networkOperator.substring ( 3 ) );

			} else  {
				throw new AppException ( "no SIM" );
			}

		} catch ( Exception e ) {
			throw new AppException ( e.toString ( ) );
		}

		return retValue;
	}


	/**
	 * Returns the first three digits of the SIM operator code, the mobile country code, e.g.
	 * "310260" gives 310; failures are rethrown the same way as above.
	 */
	@Override
	public final int getSignalLevel ( )
				throws AppException {
		int retValue	= 0;

		try {
			String networkOperator = telephonyManager.getSimOperator ( );

			if ( networkOperator != null && networkOperator.length () > 0 ) {
				retValue	= Integer.parseInt ( networkOperator.substring ( 0, 3 ) );
			} else  {
				throw new AppException ( "no SIM" );
			}

		} catch ( Exception e )
		{
			throw new AppException ( e.toString ( ) );
		}

		return retValue;
	}


	/**
	 * Returns the GSM cell ID or the CDMA base station ID of the current cell location, or -1 when
	 * the location is null or of another type.
	 */
	@Override
	public final int getNetworkType ( )
				throws AppException {
		int retValue	= -1;

		try {
			CellLocation cellLocation = telephonyManager.getCellLocation ( );

			if ( cellLocation instanceof GsmCellLocation ) {
				retValue = ((GsmCellLocation) cellLocation).getCid();
			} else if ( cellLocation instanceof CdmaCellLocation ) {
				retValue = ((CdmaCellLocation) cellLocation).getBaseStationId();
			}
		} catch (Exception e)  {
			throw new AppException ( "getCellID " + e.toString ( ) );
		}

		return retValue;
	}


	/**
	 * Returns the GSM location area code, or -1 for a null or non-GSM location.
	 */
	@Override
	public final int getCellCount ( )
				throws AppException {
		int retValue	= -1;

		try {
			CellLocation cellLocation = telephonyManager.getCellLocation ( );

			if ( cellLocation instanceof GsmCellLocation ) {
				retValue = ((GsmCellLocation) cellLocation).getLac ( );
			}

		} catch ( Exception e ) {
			throw new AppException ( "getCellID " + e.toString ( ) );
		}

		return retValue;
	}


	/**
	 * getPsc exists only from API 9; below that, and for non-GSM locations, -1 is returned, which
	 * is why the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	public final int getPrimaryScramblingCode ( )
				throws AppException {
		int retValue	= -1;

		if ( Build.VERSION.SDK_INT >= 9 ) {

			try {
				CellLocation cellLocation = telephonyManager.getCellLocation ( );

				if ( cellLocation instanceof GsmCellLocation ) {
					retValue = ((GsmCellLocation) cellLocation).getPsc ( );
				}
			} catch ( Exception e ) {
				throw new AppException ( "getCellPSC " + e.toString ( ) );
			}
		}

		return retValue;
	}


	@Override
	public final int getStatus ( ) {
		return dataState;
	}


	/**
	 * Maps TelephonyManager network type constants to display names; NETWORK_TYPE_UNKNOWN and any
	 * unlisted value give "Unknown".
	 */
	protected static String getNetworkTypeName ( int networkType ) {
		String retValue	= null;

		switch ( networkType ) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
	    	retValue	= "CDMA";
	    	break;

		case TelephonyManager.NETWORK_TYPE_EDGE:
			retValue	= "EDGE";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			retValue	= "EVDO_0";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			retValue	= "EVDO_A";
			break;

		case TelephonyManager.NETWORK_TYPE_GPRS:
			retValue	= "GPRS";
			break;

		case TelephonyManager.NETWORK_TYPE_HSDPA:
			retValue	= "HSDPA";
			break;

		case TelephonyManager.NETWORK_TYPE_HSPA:
			retValue	= "HSPA";
			break;

		case TelephonyManager.NETWORK_TYPE_HSUPA:
			retValue	= "HSUPA";
			break;

		case TelephonyManager.NETWORK_TYPE_UMTS:
			retValue	= "UMTS";
			break;

		case TelephonyManager.NETWORK_TYPE_EHRPD:
			retValue	= "eHRPD";
			break;

		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			retValue	= "EVDO_B";
	    	break;

		case TelephonyManager.NETWORK_TYPE_HSPAP:
			// HSPAP is reported under the name HSPA+.
			retValue	= "HSPA+";
			break;

		case TelephonyManager.NETWORK_TYPE_IDEN:
			retValue	= "IDEN";
			break;

		case TelephonyManager.NETWORK_TYPE_LTE:
			retValue	= "LTE";
			break;

		case TelephonyManager.NETWORK_TYPE_1xRTT:
			retValue	= "1xRTT";
			break;

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			retValue	= "Unknown";
		}

		return retValue;
	}


	/**
	 * Converts each neighbouring cell into a CellInfo with cell ID, LAC, PSC and type name,
	 * keeping the platform's order; a null list returns null rather than an empty array.
	 */
	public final CellInfo[] getNeighboringCells ( )
					throws AppException {
		CellInfo[] retValue	= null;

		try {
			List<NeighboringCellInfo> cellInfos	= telephonyManager.getNeighboringCellInfo();
			// Newer systems no longer list neighbouring cells: nothing to report then.
			if (cellInfos == null) return null;
			retValue	= new CellInfo[cellInfos.size ( )];
			Iterator<NeighboringCellInfo> it	= cellInfos.iterator ( );
			NeighboringCellInfo cellInfo	= null;
			int index	= 0;
			while ( it.hasNext ( ) ) {
				cellInfo = it.next ( );
				retValue[index]	= new CellInfo ( );
				retValue[index].cellId	= cellInfo.getCid ( );
				retValue[index].lac		= cellInfo.getLac ( );
				retValue[index].psc		= cellInfo.getPsc ( );
				retValue[index].type	= getNetworkTypeName ( cellInfo.getNetworkType ( ) );
				int rssiValue = cellInfo.getRssi();
				// A non-negative RSSI is taken as a GSM ASU value and converted to dBm with -113 +
				// 2 * asu, e.g. 15 gives -83; a negative value is kept as is and labelled RSCP.
				if ( rssiValue >= 0 ) {
					rssiValue	= -113 + 2 * rssiValue;
					retValue[index].name = "RSSI";
				} else {
					retValue[index].name = "RSCP";
				}
				retValue[index].value	= rssiValue;
				index++;
			}

		} catch ( Exception e ) {
			// Any failure while reading or converting the cells is rethrown as AppException.
			throw new AppException ( "getNearbyCellsIds " + e.toString ( ) );
		}

		return retValue;
	}


	/**
	 * Reports roaming only when the platform says the network is roaming and the SIM and network
	 * country codes differ, so roaming inside the SIM's own country counts as not roaming.
	 */
	@Override
	public final boolean isRoaming ( )
				throws AppException {
		boolean bRoaming	= false;

		try {
			if ( telephonyManager.isNetworkRoaming ( ) ) {
				String simCountry = telephonyManager.getSimCountryIso ( );
				String cellCountry = telephonyManager.getNetworkCountryIso ( );
				if ( simCountry != cellCountry ) {
					bRoaming = true;
					// Equal non-null country codes clear the flag again.
					if ( simCountry != null && cellCountry != null ) {
						if ( simCountry.equals ( cellCountry ) ) {
							bRoaming	= false;
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
			throw new AppException ( "GetIsRoaming " + e.toString ( ) );
		}

		return bRoaming;
	}


	@Override
	public final boolean isRooted ( ) {
		// Delegates entirely to RootDetector.
		return RootDetector.isRooted ( );
	}


	@Override
	public final int getRssi ( ) {
		// Returns the platform API level.
		return android.os.Build.VERSION.SDK_INT;
	}


	@Override
	public final String getOperatorName ( ) {
		// Returns the build ID string.
		return Build.ID;
	}


	/**
	 * Returns cumulative mobile received and transmitted byte counts, from TrafficStats when both
	 * are available, otherwise parsed from /proc/net/dev; null when neither source yields a
	 * matching line.
	 */
	@Override
	public final long[] getTimestamps ( ) {
		long[] retValue	= new long [] { TrafficStats.getMobileRxBytes ( ), TrafficStats.getMobileTxBytes ( ) };
		// TrafficStats reports -1 for an unsupported counter, and either one being -1 triggers the
		// fallback.
		if ( retValue [ 0 ] != -1 && retValue [ 1 ] != -1 ) {
			 return retValue;
		}

		retValue	= null;

		// if peek for byte failed then check from dev file
		String dev = readNetworkDevStats ( );
		if ( dev != null ) {
			// Picks the interface: pdp0 if it appears anywhere in the text, else ppp0, else
			// rmnet0.
			String key	= "rmnet0";
			if ( dev.contains ( "pdp0" ) ) {
				key	= "pdp0";
			} else if ( dev.contains ( "ppp0" ) ) {
				key	= "ppp0";
			}

			String[] lines	= dev.split( "\n" );
			String[] parts	= null;
			for ( String line : lines ) {
				// Only the first line containing the key is used.
				if ( line.contains ( key ) ) {
					// After the colon the fields are space separated; field 0 is received bytes
					// and field 8 transmitted bytes, e.g. "rmnet0: 1000 5 0 0 0 0 0 0 2000 7"
					// gives {1000, 2000}.
					line	= line.split( ":" ) [ 1 ].trim ( );
					line	= line.replaceAll ( "\\s+", " " );
					parts	= line.split( " " );
					retValue	= new long [] { Long.parseLong ( parts [ 0 ] ), Long.parseLong ( parts [ 8 ] ) };
					break;
				}

			}

		}

		return retValue;
	}


	/**
	 * True when plugged into wireless, USB or AC power; otherwise the status extra decides by
	 * being CHARGING. Missing extras default to -1, which matches none of the constants.
	 */
	@Override
	public final boolean isCharging ( ) {
		boolean retValue	= false;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, ifilter);

		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

		int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean wirelessCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		if ( wirelessCharge || usbCharge ) {
			retValue	= true;
		} else {
			boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
			if ( acCharge ) {
				retValue	= true;
			} else {
				retValue	= isCharging;
			}
		}

		return retValue;
	}


	/**
	 * Maps the battery health extra to text; a missing extra defaults to 0, which matches no case
	 * and falls into the default "Unknown".
	 */
	@Override
	public final String getCarrier ( ) {
		String retValue	= "";
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = this.context.getApplicationContext().registerReceiver(null, ifilter);
		int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		String healthString = "";
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			healthString = "Cold";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthString = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthString = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthString = "Over Heat";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthString = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			healthString = "Unknown";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			healthString = "Unspecified Failure";
			break;
		default:
			healthString = "Unknown";
			break;
		}
		retValue	= healthString;
		return retValue;
	}


	@Override
	public final String getCountry ( ) {
		int tempCelsius = 0;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = this.context.getApplicationContext().registerReceiver(null, ifilter);
		// The temperature extra is in tenths of a degree Celsius: 312 becomes 31.2, then 1.8 *
		// 31.2 + 32 = 88.16, shown as "31.2C / 88.2F".
		tempCelsius = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1);
		float celcius = tempCelsius / 10.0F;
		float farenheit = 1.8F * celcius + 32.0F;
		return new DecimalFormat("#.#").format(celcius) + "C / " + new DecimalFormat("#.#").format(farenheit) + "F";
	}


	@Override
	public final String getRegion()  {
		int volt = 0;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = this.context.getApplicationContext().registerReceiver(null, ifilter);
		// The voltage extra is in millivolts, e.g. 3850 becomes "3.85 V", since "#.####" drops
		// trailing zeros.
		volt = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE,-1);
		float voltage = volt / 1000.0F;
		return new DecimalFormat("#.####").format(voltage) + " V";
	}


	/**
	 * Wi-Fi always counts as fast; for mobile networks UMTS, the HSPA family, EVDO, eHRPD and LTE
	 * count as fast, while GPRS, EDGE, CDMA, 1xRTT, iDEN, unknown and unlisted subtypes do not.
	 * Any exception, including having no active network, yields false.
	 */
	@Override
	public final boolean isFastDataNetwork ( ) {
		boolean retValue	= false;

		try {
			ConnectivityManager cellMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cellMan.getActiveNetworkInfo().getTypeName().compareTo("WIFI") == 0) {
				retValue = true;
			} else {
				// Each numeric case is the TelephonyManager NETWORK_TYPE value named beside it.
				switch (cellMan.getActiveNetworkInfo().getSubtype()) {
				case 7: /* NETWORK_TYPE_1xRTT */
					retValue = false;
					break;
				case 4: /* NETWORK_TYPE_CDMA */
					retValue = false;
					break;
				case 2: /* NETWORK_TYPE_EDGE */
					retValue = false;
					break;
				case 14: /* NETWORK_TYPE_EHRPD */
					retValue = true;
					break;
				case 5: /* NETWORK_TYPE_EVDO_0 */
					retValue = true;
					break;
				case 6: /* NETWORK_TYPE_EVDO_A */
					retValue = true;
					break;
				case 1: /* NETWORK_TYPE_GPRS */
					retValue = false;
					break;
				case 8: /* NETWORK_TYPE_HSDPA */
					retValue = true;
					break;
				case 10: /* NETWORK_TYPE_HSPA */
					retValue = true;
					break;
				case 15: /* NETWORK_TYPE_HSPAP */
					retValue = true;
					break;
				case 9: /* NETWORK_TYPE_HSUPA */
					retValue = true;
					break;
				case 11: /* NETWORK_TYPE_IDEN */
					retValue = false;
					break;
				case 13: /* NETWORK_TYPE_LTE */
					retValue = true;
					break;
				case 3: /* NETWORK_TYPE_UMTS */
					retValue = true;
					break;
				case 0: /* NETWORK_TYPE_UNKNOWN */
					retValue = false;
					break;
				case 12: /* NETWORK_TYPE_EVDO_B */
					retValue = true;
					break;
				default:
					retValue = false;
				}
			}

		} catch (Exception e) { }
		return retValue;
	}


	@Override
	public final Date getLastUpdate ( ) {
		// Estimates the boot time by subtracting the milliseconds since boot from the wall clock,
		// e.g. one hour of uptime (3600000 ms) puts it an hour ago; changing the wall clock shifts
		// the result.
		return new Date ( System.currentTimeMillis ( ) - SystemClock.elapsedRealtime ( ) );
	}


	/**
	 * Runs cat on /proc/net/dev and returns the whole output with every line newline-terminated;
	 * on failure it logs a warning and returns null.
	 */
	static private String readNetworkDevStats ( ) {
		Process process = null;
		BufferedReader reader = null;
		String retValue = null;

		try {
			ProcessBuilder processBuilder = new ProcessBuilder( );
			processBuilder.command ( "cat", "/proc/net/dev" );
			// Merging stderr into stdout means a single stream drains the child's output.
			processBuilder.redirectErrorStream ( true );
			process	= processBuilder.start ( );
			reader	= new BufferedReader( new InputStreamReader ( process.getInputStream ( ) ) );

			StringBuffer procLines	= new StringBuffer( );
			String line = null;
			while ((line = reader.readLine ( )) != null) {
				procLines.append ( line ).append ( "\n" );
			}
			retValue	= procLines.toString ( );
		} catch ( Exception e ) {
			Log2.warn ( "runNetstat", e );
		} finally {
			// The reader is closed and the process destroyed on every path, ignoring errors from
			// either.
			if ( reader != null ) {
				try {
					reader.close ( );
				} catch ( Exception e ) { }
			}

			if ( process != null ) {
				try {
					process.destroy ( );
				} catch ( Exception e ) { }
			}
		}

		return retValue;
	}


	/**
	 * Reads the mobile-data setting by reflection on ConnectivityManager.getMobileDataEnabled; if
	 * that fails it uses whether the data state is currently CONNECTED, and returns false when
	 * both fail.
	 */
	@Override
	public final boolean isAvailable ( ) {
		boolean retValue	= false;

		try {
			Method method	= ConnectivityManager.class.getMethod("getMobileDataEnabled");
			// The reflected Boolean result is unboxed by the cast.
			retValue	= (boolean) method.invoke ( connectivityManager );

		} catch ( Exception e ) {
			try{
				TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int nDataState = man.getDataState();
				if (nDataState == TelephonyManager.DATA_CONNECTED) {
					retValue	= true;
				}
			} catch (Exception ex) {
				Log2.error("getDataEnabled " + ex.toString() + " " + ex.getMessage(), e);
			}
		}

		return retValue;
	}


	/**
	 * True only when the secure data-roaming setting equals 1; any read error gives false.
	 */
	@Override
	public final boolean isLocked ( ) {
		boolean retValue	= false;

		try {
			int roaming = Settings.Secure.getInt ( context.getContentResolver(),
					Settings.Secure.DATA_ROAMING, 0 );
			if (roaming == 1) {
				retValue	= true;
			}

		} catch (Exception e) { }

		return retValue;
	}


	@Override
	public final boolean isVisible ( ) {
		// True when the airplane-mode setting is non-zero; any read error gives false.
		boolean retValue	= false;

		try {
			retValue	= (
		              Settings.System.getInt (
		                   context.getContentResolver ( ),
		                   Settings.System.AIRPLANE_MODE_ON,
		                   0
		              ) != 0
			);
		} catch (Exception e) { }

		return retValue;
	}


	@Override
	public final boolean isSupported ( ) {
		// True when the GPS location provider is enabled.
		return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}


	@Override
	public final boolean isReady ( ) {
		boolean retValue	= false;

		try {
			// getDefaultAdapter returns null on devices without Bluetooth; the resulting exception
			// is caught and gives false.
			retValue = BluetoothAdapter.getDefaultAdapter ( ).isEnabled ( );
		} catch (Exception e) { }

		return retValue;
	}


	@Override
	public final boolean isValid ( ) {
		boolean retValue	= false;

		try {
			// Returns whether Wi-Fi is enabled, or false on any exception.
			retValue	= wifiManager.isWifiEnabled ( );
		} catch (Exception e) { }

		return retValue;
	}


	/**
	 * Returns the BSSID, SSID and hidden flag of the current Wi-Fi connection, or null when Wi-Fi
	 * is not connected or there is no connection info.
	 */
	@Override
	public final WifiConnectionInfo getCellInfo ( ) {
		WifiConnectionInfo retValue	= null;

		ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi.isConnected()) {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

			if (wifiInfo != null) {
        		retValue	= new WifiConnectionInfo( wifiInfo.getBSSID ( ), wifiInfo.getSSID ( ), wifiInfo.getHiddenSSID ( ) );
    		}
		}

		return retValue;
	}


	@Override
	public final boolean isBlocked ( ) {
		boolean retValue	= false;
		PowerManager mgr	= (PowerManager) context.getSystemService( Context.POWER_SERVICE );
		// Returns whether the screen is on.
		retValue	= mgr.isScreenOn ( );

		return retValue;
	}


	/**
	 * Hashes the first signing certificate of the "android" system package with SHA-1 and returns
	 * it Base64 encoded without line breaks, so 20 digest bytes become 28 characters; any failure
	 * is logged and null returned.
	 */
	@Override
	public final String getLabel ( ) {
		byte[] sha1 = null;

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo sysPackage = pm.getPackageInfo(
					"android", PackageManager.GET_SIGNATURES);
			if (sysPackage != null && sysPackage.signatures.length > 0) {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				byte[] byte1 = sysPackage.signatures[0].toByteArray();
				md.update(byte1, 0, byte1.length);
				sha1 = md.digest();
				return Base64.encodeToString(sha1, Base64.NO_WRAP);
			}
		} catch (Exception e) {
			Log2.error("getSystemSignature", e);
		}

		return null;
	}


	/**
	 * Thread that runs its own message loop; its handler serves one message, forwards it and then
	 * shuts the loop down.
	 */
	private class LooperThread extends Thread {

		Handler handler	= null;


		public LooperThread ( ) { }


		@Override
		public void run ( ) {
			// prepare must come before the Handler is built so that the handler binds to this
			// thread's looper.
			Looper.prepare ( );
			handler	= new Handler ( new Callback ( ) {
				@Override
				public boolean handleMessage(Message msg) {
					// msg.obj must be a Handler; the message's what code is forwarded to it after
					// quitSafely, which lets messages already due finish before the loop stops.
					Handler target	= (Handler) msg.obj;
					Looper.myLooper ( ).quitSafely ( );
					target.sendEmptyMessage ( msg.what );
					// Clearing the field stops later callers from reaching a handler whose looper
					// is quitting.
					handler	= null;
					return true;
				}
			} );
			// Blocks this thread until the looper is quit.
			Looper.loop ( );
		}

	}


}
