/*
 * Wraps a virus-scanning engine. The constructor prepares a data directory under the app's files
 * dir and loads virus data from it if any files exist; otherwise it marks that an update is
 * needed. loadVirusData checks the data's integrity, builds a fresh Scanner and clears
 * needsUpdate, which scanInstalledApps checks before it starts a ScanThread. startUpdate launches
 * at most one UpdateThread at a time through the updating flag. setPackageListening registers a
 * PackageChangeReceiver that scans each added or replaced package, and scan threads write their
 * results back into the result and scan time fields.
 */
package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.DownloadQueue;

import com.renmeno.clientAPI.ContactFilter;
import com.dalvavio.savi.Cloud;
import com.dalvavio.savi.DataLoader;
import com.dalvavio.savi.DataToken;
import com.dalvavio.savi.SaviException;
import com.dalvavio.savi.Scanner;
import com.dalvavio.savi.VdbIntegrityReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AntivirusManager {
    String appKey, appVersion, appName;
    ContactFilter listener;
    Context context;
    com.renmeno.clientAPI.AntiVirusListener callback;
    PushHttpClient report;
    XmlParser xmlParser;
    List appResults, fileResults;
    Date appScanTime, fileScanTime;
    private BroadcastReceiver packageReceiver;

    Scanner scanner;
    private Cloud cloud;
    String dataDir;
    boolean updating = false;
    /**
     * True while usable virus data is not loaded; scanInstalledApps refuses to run until
     * loadVirusData succeeds and resets it.
     */
    private boolean needsUpdate = false;

    DownloadQueue downloads = new DownloadQueue((byte) 0);

    static void removeFile(String fn) {
        deleteFile(fn);
    }

    /**
     * Resets updating under the manager's lock, which pairs it with the synchronized startUpdate;
     * it always returns false.
     */
    static boolean clearUpdating(AntivirusManager manager) {
        synchronized (manager) { manager.updating = false; }
        return false;
    }

    public AntivirusManager(Context ctx, ContactFilter f) {
        context = ctx;
        listener = f;

        report = new PushHttpClient();
        xmlParser = new XmlParser();
        
        try {
            // lets the SaviException handler below compile
            if (false) {
                throw (SaviException) null;
            }
            // A Scanner is opened and closed at once; if this throws, the handlers below set
            // needsUpdate and no data is loaded.
            scanner = new Scanner(ctx);
            scanner.close();

            dataDir = context.getFilesDir().getAbsolutePath() + File.separator + "dalvavio/" + File.separator;
            File sophpos = new File(dataDir);
            sophpos.mkdir();
            // list() gives null if the directory cannot be read; like an empty directory, that
            // leads to needsUpdate rather than a load attempt.
            String[] ides = sophpos.list();
            if (ides != null && ides.length > 0) {
                loadVirusData();
            } else {
                needsUpdate = true;
            }            
        } catch (SaviException x) {
            Log2.error("dalvavioAV constructor " + x.getErrorCode(), x);
            needsUpdate = true;
        } catch (Exception x) {
            x.printStackTrace();
            Log2.error("dalvavioAV constructor exception", x);
            needsUpdate = true;
        }
    }

    public final void init(com.renmeno.clientAPI.AntiVirusListener cb, String apk, String av, String ak) throws AppException {
        callback = cb;
        appName = apk;
        appVersion = av;
        appKey = ak;

        // init always leaves package listening off and unregisters any earlier receiver, so
        // setPackageListening(true) must be called afterwards to get scans of new packages.
        setPackageListening(false);
    }

    public final void setPackageListening(boolean x) {
        if (x && packageReceiver == null) {
            packageReceiver = new PackageChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addDataScheme("package");
            context.registerReceiver(packageReceiver, intentFilter);
        } else if (!x && packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * The synchronized check of updating allows only one update thread at a time; UpdateThread
     * clears the flag.
     */
    public final synchronized void startUpdate(boolean wifionly) {
        if (updating) return;
        updating = true;
	UpdateThread updateThread = new UpdateThread(this, wifionly);
        updateThread.start();
    }

    public final void scanInstalledApps(boolean shared) throws AppException {
        if (needsUpdate) {
            throw new AppException("update required");
        }
	// Arguments: all apps, system apps only when shared is true, no single target, progress
	// reported, request id 1.
	ScanThread scanThread = new ScanThread(this, true, shared, null, true, 1);
        scanThread.start();
    }

    public final String getVersion() {
        String version = "Dalvavio ";
        try {
            // Any failure, such as a null scanner before data is loaded, is swallowed and leaves
            // only the name prefix before the fixed second line.
            version += scanner.getVersionInfo().getEngineVersion();
        } catch (Exception x) {}
        return version + "\nhttps://www.dalvavio.com/";
    }

    final void loadVirusData() {
        if (scanner != null) scanner.close();
        
        DataLoader loader = new DataLoader();
        loader.setConfigValue("VirusDataDir", dataDir);
        loader.setConfigValue("IdeDir", dataDir);
        loader.setConfigValue("VirusDataIntegrityChecking", 1);

        // Each reported item whose problem type is not 3 has its file deleted and the
        // DALVAVIO_VDL_MD5_STORAGE value reset to null; a failure to reset that value is ignored.
        for (VdbIntegrityReport.VdbIntegrityReportItem r: (ArrayList<VdbIntegrityReport.VdbIntegrityReportItem>) loader.checkVirusDataIntegrity(false).getReportList()) {
            if (r.getProblemType() != 3) {
                if (Log2.isDebugEnabled()) Log2.debug("integrety problem " + r);
                deleteFile(r.getFileName());
                try {
                    listener.setValue("DALVAVIO_VDL_MD5_STORAGE", null);
                } catch (AppException x) {}
            }
        }
        DataToken token = loader.load(true, true);
        scanner = new Scanner(context);
        scanner.setVirusDataToken(token);
        token.close();

        cloud = new Cloud();
        scanner.setRefCloud(cloud);
        
        scanner.setConfigValue("ZipDecompression", 1);
        
        // Cleared only at the end, so an exception anywhere above leaves the previous value in
        // place.
        needsUpdate = false;
    }

    static void deleteFile(String fn) {
        File f = new File(fn);
        f.delete();
    }
}
