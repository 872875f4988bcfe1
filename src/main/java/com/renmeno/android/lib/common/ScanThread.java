/*
 * Runs one virus scan off the caller's thread and reports the results to the manager's callback.
 * In all-apps mode it first counts the packages to scan, then sweeps each package's source file in
 * turn, with a progress call before each one; in single-package mode it scans only targetPackage.
 * Each package yields an AppStorage whose status is 0 when clean, 1 when the sweep returns a
 * result, 5 on engine errors and 3 when the package is not found. Results and scan times are
 * written into the AntivirusManager fields before the callback runs.
 */
package com.renmeno.android.lib.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.Log2;

import com.renmeno.clientAPI.AppStorage;
import com.renmeno.clientAPI.FileScanStatus;
import com.dalvavio.savi.SaviException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ScanThread extends Thread {
    final AntivirusManager manager;
    private boolean scanFiles, includeSystemApps, scanApps;
    private String targetPackage;
    private File targetFile;
    boolean reportProgress;
    /**
     * Passed back unchanged in onScanProgress: 1 for a full scan, 2 and 3 for added and replaced
     * packages.
     */
    int requestId;

    public ScanThread(AntivirusManager manager, boolean allApps, boolean includeSystemApps, String targetPackage, boolean reportProgress, int requestId) {
        this.manager = manager;
        scanApps = allApps;
        this.includeSystemApps = includeSystemApps;
        scanFiles = false;
        this.targetPackage = targetPackage;
        this.targetFile = null;
        this.reportProgress = reportProgress;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        PackageManager packageManager = manager.context.getPackageManager();
        // cntPkg counts the packages already scanned and numberPackages holds the total, so
        // progress counts run from 0 up to total minus one; status keeps the last nonzero per-app
        // status.
        int cntPkg = 0, numberPackages = 0, numberFiles = 0;
        int status = 0;
        AppStorage thisApp;
        FileScanStatus thisFile;
        List appsScanned = new ArrayList(),
            filesScanned = new ArrayList();

        if (scanApps) {
            manager.appScanTime = new Date();

            try {
                List installedAppList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                // Counted in a first pass so that the first progress call already knows the total;
                // without system apps, any app with the system or updated-system flag is left out.
                if (includeSystemApps) numberPackages = installedAppList.size();
                else for (Object object: installedAppList) {
                    ApplicationInfo ai = (ApplicationInfo) object;
                    boolean isSystemApp = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
                    if (!isSystemApp) ++numberPackages;
                }
                for (Object object: installedAppList) {
                    ApplicationInfo ai = (ApplicationInfo) object;
                    boolean isSystemApp = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0;
                    if (isSystemApp && !includeSystemApps) continue;
                    // Progress is sent before each app is scanned, e.g. with 4 apps the calls pass
                    // counts 0, 1, 2 and 3 against a total of 4.
                    if (manager.callback != null && reportProgress) manager.callback.onFileScanned(ai.packageName, numberPackages, cntPkg);
                    thisApp = scanApp(ai.packageName, ai.sourceDir);
                    if (thisApp != null) {
                        appsScanned.add(thisApp);
                        // A later nonzero status overwrites an earlier one, so statuses 1 then 5
                        // make the scan report 5.
                        if (thisApp.status != 0)
                            status = thisApp.status;
                    }
                    ++cntPkg;
                }
            } catch (Exception x) {
                Log2.error("ScanThread scan all apps", x);
                // Any failure, including one while listing apps, ends the loop and reports status
                // 5 with the apps scanned so far.
                status = 5;
            }
        }
        
        if (scanFiles) {
            manager.fileScanTime = new Date();
            final List installedFileList = new ArrayList();
            collectFiles(Environment.getRootDirectory(), installedFileList);
            collectFiles(Environment.getExternalStorageDirectory(), installedFileList);
            numberFiles = installedFileList.size();
            for (Object obj: installedFileList) {
                thisFile = (FileScanStatus) obj;
                if (manager.callback != null && reportProgress) {
                    com.renmeno.clientAPI.AntiVirusListener progressListener = manager.callback;
                    String filePath = thisFile.path;
                }
                final FileScanStatus result = scanFile(thisFile.name, thisFile.path);
                if (result != null && result.status != 0) {
                    filesScanned.add(result);
                }
            }
        }

        if (targetPackage != null) {
            manager.appScanTime = new Date();
            numberPackages = 1;
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(targetPackage, PackageManager.GET_META_DATA);
                thisApp = scanApp(targetPackage, ai.sourceDir);
            } catch (PackageManager.NameNotFoundException x) {
                thisApp = new AppStorage(targetPackage);
                // A missing package gets status 3 in its own entry but does not change the overall
                // status passed to the callback.
                thisApp.status = 3;
            } 
            if (thisApp != null) {
                appsScanned.add(thisApp);
            }
        }

        if (targetFile != null) {
            manager.fileScanTime = new Date();
            numberFiles = 1;
            final File file = targetFile;
            thisFile = scanFile(file.getName(), file.getAbsolutePath());
            if (thisFile != null) filesScanned.add(thisFile);
        }

        // Results are published only if packages were counted or an error occurred; e.g. an
        // all-apps scan that finds no non-system apps and no error leaves appResults and the
        // callback untouched.
        if(numberPackages > 0 || status !=0) {
            manager.appResults = appsScanned;
            if (manager.callback != null) manager.callback.onScanProgress(appsScanned, requestId, numberPackages, status);
        }
        if (numberFiles > 0) {
            manager.fileResults = filesScanned;
            if (manager.callback != null) manager.callback.onScanComplete(filesScanned, numberFiles);
        }

    }

    private AppStorage scanApp(final String packageName, final String sourceDir) {
        AppStorage str = new AppStorage(packageName);
        try {
            // lets the SaviException handler below compile
            if (false) {
                throw (SaviException) null;
            }
            // A null sweep result means the file is clean; any other result flags the app with
            // status 1.
            if (manager.scanner.sweepFile(sourceDir) == null) str.status = 0;
            else str.status = 1;
        } catch (SaviException x) {
            // Old virus data does not count as an error here; the app is reported clean.
            if (x.getErrorCode() == SaviException.DALVAVIO_SAVI_ERROR_OLD_VIRUS_DATA) {
                str.status = 0;
            } else {
                Log2.error("scanApp " + packageName + " " + sourceDir, x);
                str.status = 5;
            }
        }
        return str;
    }

    private FileScanStatus scanFile(String fileName, String filePath) {
        FileScanStatus str = new FileScanStatus(fileName, filePath);
        try {
            // lets the SaviException handler below compile
            if (false) {
                throw (SaviException) null;
            }
            if (manager.scanner.sweepFile(filePath) == null) str.status = 0;
            else str.status = 1;
        } catch (SaviException x) {
            if (x.getErrorCode() == SaviException.DALVAVIO_SAVI_ERROR_COULD_NOT_OPEN) str.status = 6;
            else {
                Log2.error("scanFile " + filePath + File.separator + fileName, x);
                str.status = 5;
            }
        }
        return str;
    }

    private void collectFiles(final File file, List list) {
        if (!file.exists()) return;
        File[] fnames = file.listFiles();
        if (fnames == null) return;
        for (File f: fnames) {
            if (f.isDirectory()) {
                collectFiles(f, list);
            } else {
                if (f.canRead()) {
                    list.add(new FileScanStatus(f.getName(), f.getAbsolutePath()));
                }
            }
        }
    }

}
