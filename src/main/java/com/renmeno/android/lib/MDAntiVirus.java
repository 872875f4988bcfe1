/*
 * Connects an AntivirusManager to the app. The manager is initialised with this object as its
 * listener, control calls are forwarded to it, and each progress or status callback goes first to
 * an optional external listener and then onto the EventBus as a ScanEvent, UpdateEvent or AVEvent.
 * It also posts notifications about infected apps, removed viruses and database updates. The
 * PackageManager is used only to turn package names into readable app labels for scan events.
 */
package com.renmeno.android.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.AppInfo;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import de.greenrobot.event.EventBus;

import com.renmeno.android.lib.common.AntivirusManager;
import com.renmeno.clientAPI.AntiVirusControl;
import com.renmeno.clientAPI.AntiVirusListener;
import com.renmeno.mdc.antivirus.AntiVirusActivity;
import com.renmeno.mdc.tatamdm.R;

import java.util.List;

/**
 * Manages the update and scan functions.
 */
public final class MDAntiVirus implements AntiVirusControl, AntiVirusListener {

    private com.renmeno.android.lib.common.AntivirusManager updater;
    /**
     * Used only to look up application labels in onFileScanned.
     */
    private android.content.pm.PackageManager scanner;
    private AntiVirusListener listener;    // Optional listener, may be null
    private Context context;

    public MDAntiVirus(Context context, String appDir, String dbName, String libName) {
        this.context = context;
        scanner = context.getPackageManager();
        updater = new AntivirusManager(context, new AppSettingsStore(context));

        try {
            // Registers this object as the manager's listener; a failed init is only logged, so
            // construction always succeeds.
            updater.init(this, appDir, dbName, libName);
        } catch (AppException e) {
            Log2.error("m_av.init", e);
        }
    }

    // ///////////////////////////////
    // AntiVirusControl implementation
    // ///////////////////////////////

    @Override
    public final void setListener(AntiVirusListener l) {
        listener = l;
    }

    @Override
    public final void setRealTimeScan(boolean state) {
        // Real-time scanning maps to the manager's package listening.
        updater.setPackageListening(state);
    }

    @Override
    public final void setScheduledScan(boolean state) {
        // Scheduled scanning maps to the manager's startUpdate.
        updater.startUpdate(state);
    }

    @Override
    public final void setProtection(boolean state) throws AppException {
        updater.scanInstalledApps(state);
    }

    @Override
    public final void showAppNotification(String appName, String appId, boolean uninstall) {
        Intent intent;
        String text;
        // With uninstall set, a tap opens the system uninstall screen for the package; otherwise
        // it opens AntiVirusActivity with the app id and name.
        if (uninstall) {
            text = LanguageStrings.getInstance().uninstallVirus;
            intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appId));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            text = LanguageStrings.getInstance().handleVirus;
            intent = new Intent(context, AntiVirusActivity.class);
            Bundle b = new Bundle();
            b.putString("BUNDLE_APP_ID", appId);
            b.putString("BUNDLE_APP_NAME", appName);
            intent.putExtras(b);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(buildTitle(appName, appId))
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_icon);
        mBuilder.setAutoCancel(true);
        // Both the request code and the notification id come from appId.hashCode(), so each app
        // gets its own PendingIntent and notification, and a later notification for the same app
        // replaces the earlier one; FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, appId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(appId.hashCode(), mBuilder.build());
    }

    @Override
    public final void showScanNotification(String appName, String appId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(buildTitle(appName, appId))
                .setContentText(LanguageStrings.getInstance().virusRemoved)
                .setSmallIcon(R.drawable.notification_icon);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as showAppNotification, so the removed message replaces that app's
        // alert.
        mNotificationManager.notify(appId.hashCode(), mBuilder.build());
    }

    @Override
    public final void showAlertNotification(String title) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null title cancels the alert under the fixed id instead of posting one.
        if (title != null) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(title)
                    .setContentText(LanguageStrings.getInstance().clickToUpdate)
                    .setSmallIcon(R.drawable.notification_icon);
            mBuilder.setAutoCancel(true);
            Intent myIntent = new Intent(context, AntiVirusActivity.class);
            // Request code 0 without an update flag reuses any matching PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(1710885108, mBuilder.build());
        } else {
            mNotificationManager.cancel(1710885108);
        }
    }

    // ///////////////////////////////////////
    // AntiVirusListener implementation Method
    // ///////////////////////////////////////

    @Override
    public final void onAntiVirusEvent() {
        EventBus.getDefault().post(new AVEvent());
    }

    @Override
    public final String getDatabaseVersion() {
        return updater.getVersion();
    }

    @Override
    public final void onUpdateProgress(long totalBytes, long bytes) {
        // The external listener is called first, then the bus event carrying byte counts is
        // posted.
        if (listener != null)
            listener.onUpdateProgress(totalBytes, bytes);
        EventBus.getDefault().post(new UpdateEvent(totalBytes, bytes));
    }

    @Override
    public final void onUpdateStatus(int status) {
        if (listener != null)
            listener.onUpdateStatus(status);
        // The status value travels in UpdateEvent.percent, with hasByteCounts false.
        EventBus.getDefault().post(new UpdateEvent(status));
    }

    @Override
    public final void onFileScanned(String appId, int fileCount, int fileTotal) {
        if (listener != null) listener.onFileScanned(appId, fileCount, fileTotal);
        String appName;
        try {
            // Example: a package whose label lookup throws, or returns null, is reported with its
            // appId as the name.
            CharSequence label = scanner.getApplicationLabel(scanner.getApplicationInfo(appId, 0));
            appName = label != null ? label.toString() : appId;
        } catch (Exception e) {
            appName = appId;
        }
        EventBus.getDefault().post(new ScanEvent(appId, appName, fileCount, fileTotal));
    }

    @Override
    public final void onScanProgress(List installedAppList, int overall, int singleApp, int result) {
        if (listener != null) listener.onScanProgress(installedAppList, overall, singleApp, result);
        // Only overall == 1 reaches the bus, as a non-detailed ScanEvent that holds result in
        // status.
        if (overall == 1) EventBus.getDefault().post(new ScanEvent(result));
    }

    @Override
    public final void onScanComplete(List installedAppList, int result) {
        // Completion goes only to the external listener; nothing is posted on the bus.
        if (listener != null) listener.onScanComplete(installedAppList, result);
    }

    private static String buildTitle(String appName, String appId) {
        // Falls back to the package id when no app name is known.
        return LanguageStrings.getInstance().virusDetectedAlert + " " + (appName != null ? appName : appId);
    }

    public static final class AVEvent {
    }

    /**
     * isDetailed shows which constructor filled it: false means only status is set, true means the
     * app id, name and counts are set.
     */
    public static final class ScanEvent {
        public int progress, total, status;
        public String appId, appName;
        public boolean isDetailed = false;

        public ScanEvent(int scanStatus) {
            status = scanStatus;
        }

        public ScanEvent(String id, String name, int scannedApps, int totalApps) {
            isDetailed = true;
            appId = id;
            appName = name;
            progress = scannedApps;
            total = totalApps;
        }
    }

    public static final class UpdateEvent {
        public int percent;
        public long bytesTotal, bytesDone;
        /**
         * hasByteCounts shows which constructor was used: byte counts when true, only percent when
         * false.
         */
        public boolean hasByteCounts = false;

        public UpdateEvent(int mdaPercent) {
            percent = mdaPercent;
        }

        public UpdateEvent(long downloadBytesTotal, long downloadBytesDone) {
            hasByteCounts = true;
            bytesDone = downloadBytesDone;
            bytesTotal = downloadBytesTotal;
        }
    }
}
