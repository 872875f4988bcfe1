/*
 * Status snapshot posted to the main thread; the times and the list stay null while busy.
 */
package com.renmeno.mdc.antivirus;

import android.support.v7.ListedApp;

import java.util.Date;
import java.util.Vector;

final class StatusEvent {
	boolean updating;
	boolean scanning;
	Date lastScanTime;
	Date lastUpdateTime;
	Vector<ListedApp> recommendedApps;
}
