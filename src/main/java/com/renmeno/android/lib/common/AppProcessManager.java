/*
 * Lists installed and running apps, finds the app in the foreground, launches and kills apps, and
 * builds AppInfo records with labels, a system flag, versions, signature digests and
 * privacy-permission marks. The constructor must run first. It stores the default home package in
 * static fields and collects the gallery packages. On API 21+ without CTService process access, it
 * also takes a baseline snapshot of foreground processes. getForegroundApp chooses one of four
 * detection strategies by API level, CTService access and hasMultipleProcesses. Its snapshot
 * strategy updates previousProcesses and lastForegroundPackage on every call, so its result
 * depends on earlier calls.
 */
package com.renmeno.android.lib.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v7.AppInfo;
import android.support.v7.Log2;
import android.support.v7.AppException;
import com.jaredrummler.android.processes.AndroidProcesses;
import android.util.Base64;
import android.util.SparseArray;

import com.renmeno.clientAPI.AppManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class AppProcessManager implements AppManager
{

    /**
     * Static flag read only by the snapshot branch of getForegroundApp; while set, every call
     * there reports this app, and that branch never clears it.
     */
    public static boolean returnToSelf; //вернуться в себя

    /**
     * When set, the next snapshot-based getForegroundApp reports homePackage and homeActivity and
     * clears the flag, so it applies to one call only.
     */
    public static boolean returnToHome;

    /**
     * Static, so shared by all instances and overwritten by each constructor; homePackage is empty
     * when no HOME activity resolves, and homeActivity is assigned only when the home screen is
     * this app, otherwise keeping its previous value (null at first).
     */
    public static String homePackage, //домашний пакет

                         homeActivity;


    static 
    {
       returnToSelf = false;
       returnToHome = false;

    }

    /**
     * Order matters: the home package must be known before buildAppInfo, which skips privacy marks
     * for it, and the process baseline must exist before the first snapshot-based
     * getForegroundApp, which iterates previousProcesses.
     */
    public AppProcessManager(Context context)
    {
        this.context = context;


         Intent intent;

        intent = new Intent("android.intent.action.MAIN");

        intent.addCategory("android.intent.category.HOME");

        android.content.pm.ResolveInfo resolveinfo = this.context.getPackageManager().resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);

        // находим домашний экран активити
        if(resolveinfo != null && resolveinfo.activityInfo != null)

        {
            homePackage = resolveinfo.activityInfo.packageName;

            if(homePackage.equals(this.context.getPackageName()))
            {
                // The home screen is this app, so its own launcher activity is recorded for the
                // returnToHome case.
                homeActivity = "com.renmeno.mdc.Launcher.HomeScreen";
            }

        } else
        {
            homePackage = "";
        }


        // пакеты галереи: известная галерея и все приложения, открывающие внутренние изображения
       galleryPackages = new ArrayList();

       // The fixed entry is added even if that package is not installed; resolved packages may
       // repeat it, which does not matter because the list is only queried with contains().
       galleryPackages.add("com.sec.android.gallery");

        List list = context.getPackageManager().queryIntentActivities(
                new Intent("android.intent.action.VIEW", Uri.parse("content://media/internal/images/media")),
                android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);

        if (list != null)

            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                ResolveInfo galleryActivity = (ResolveInfo)iterator.next();
                galleryPackages.add(galleryActivity.activityInfo.packageName);

            }

        // запоминаем исходное состояние процессов для поиска активного приложения
        if(Build.VERSION.SDK_INT >= 21 && !CTService.getInstance().hasProcessAccess())
        {

            List runningProcesses = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

            // More than one visible process means ActivityManager exposes other apps, so
            // listRunningApps and getForegroundApp use it instead of AndroidProcesses.
            if(runningProcesses != null && runningProcesses.size() > 1) hasMultipleProcesses = true;

            // Baseline for the diff in getForegroundApp; on its first call any foreground app
            // missing from this list counts as newly in front.
            previousProcesses = AndroidProcesses.getRunningForegroundApps(context);

            // Until a newly appearing process is seen, this app is the fallback foreground
            // package.
            lastForegroundPackage = context.getPackageName();

        }
    }

    @Override
    public final AppInfo[] listApps() throws AppException
    {
        // Without signatures; see loadInstalledApps.
        return loadInstalledApps(false);
    }

    @Override
    public final AppInfo[] listAppsWithSignatures() throws AppException
    {
        // Same list plus a SHA1 digest of each package's signatures, at the cost of one extra
        // getPackageInfo per package.
        return loadInstalledApps(true);
    }

    @Override
    public final AppInfo[] listRunningApps()
    {
        // Read before the process list. Each row is later matched to a top line through the same
        // pid.
        SparseArray parseTopOutput = parseTopOutput();

        android.content.pm.PackageManager packagemanager = context.getPackageManager();

        AppInfo apps[];

        // Source order: the privileged service if it has process access, otherwise AndroidProcesses. Below
        // API 21, or when other processes are visible, ActivityManager is used.
        if(Build.VERSION.SDK_INT >= 21 && !hasMultipleProcesses)
        {
            if(CTService.getInstance().hasProcessAccess())
            {
                java.util.List processes = CTService.getInstance().getRunningAppProcesses();
                // Here processName doubles as the package name; a name with a suffix such as
                // com.example:remote does not resolve, so fillAppInfo uses the process name as the
                // label and leaves attributes empty.
                apps = new AppInfo[processes.size()];

                for(int i = 0; i < processes.size(); i++)
                {
                    android.app.ActivityManager.RunningAppProcessInfo processInfo = (android.app.ActivityManager.RunningAppProcessInfo)processes.get(i);
                    AppInfo appinfo = new AppInfo();
                    fillAppInfo(packagemanager, appinfo, processInfo.processName, processInfo.processName);
                    appinfo.pid = processInfo.pid;
                    // Only exactly IMPORTANCE_FOREGROUND counts; visible or service processes keep
                    // foreground false.
                    if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    {
                        appinfo.foreground = true;
                    }
                    apps[i] = appinfo;
                }

            } else
            {
                java.util.List processes = AndroidProcesses.getRunningAppProcesses();
                // AndroidProcesses gives the package separately, so the process name is only the
                // label fallback.
                apps = new AppInfo[processes.size()];
                int j = 0;

                for(Iterator iterator = processes.iterator(); iterator.hasNext();)
                {
                    AndroidAppProcess androidappprocess = (AndroidAppProcess)iterator.next();
                    AppInfo appinfo = new AppInfo();
                    fillAppInfo(packagemanager, appinfo, androidappprocess.getPackageName(), androidappprocess.name);
                    appinfo.pid = androidappprocess.pid;
                    appinfo.foreground = androidappprocess.foreground;
                    apps[j] = appinfo;
                    j++;
                }

            }

        } else
        {
            java.util.List list = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            apps = new AppInfo[list.size()];

            for(int i = 0; i < list.size(); i++)
            {
                android.app.ActivityManager.RunningAppProcessInfo runningappprocessinfo = (android.app.ActivityManager.RunningAppProcessInfo)list.get(i);
                AppInfo appinfo = new AppInfo();
                fillAppInfo(packagemanager, appinfo, runningappprocessinfo.processName, runningappprocessinfo.processName);
                appinfo.pid = runningappprocessinfo.pid;
                if(runningappprocessinfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    appinfo.foreground = true;
                }
                apps[i] = appinfo;
            }

        }
        int count = apps.length;

        // дополняем загрузку процессора и память из вывода top
        for(int i = 0; i < count; i++)
        {
            AppInfo appinfo = apps[i];
            // A process whose pid is missing from the top output, or all of them when top failed,
            // keeps default cpu and memory; a pid mapped to (5, 20000) gives cpu 5 and memory
            // 20000.
            android.util.Pair pair = (android.util.Pair)parseTopOutput.get(appinfo.pid);
            if(pair != null)
            {
                appinfo.cpu = ((Integer)pair.first).intValue();
                appinfo.memory = ((Integer)pair.second).intValue();
            }

        }

        return apps;
    }

    @Override
    public final void launchApp(AppInfo appinfo) throws AppException
    {
        try
        {
            Intent intent;

            // With isOwnApp() set, the package's own launch intent is used and className travels as
            // the "pin" extra. With only className set, className is the exact activity to start.
            if(appinfo.isOwnApp() && appinfo.className != null)
            {
                intent = this.context.getPackageManager().getLaunchIntentForPackage(appinfo.packageName);
                intent.putExtra("pin", appinfo.className);

            } else
            if(appinfo.className != null)
            {
                intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(appinfo.packageName, appinfo.className));
            } else
            {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; any exception while building or starting the intent is caught below.
                intent = this.context.getPackageManager().getLaunchIntentForPackage(appinfo.packageName);
            }
            this.context.startActivity(intent);
            return;

        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Reached only after an exception; the cause is printed to the log, not attached to the
        // AppException.
        throw new AppException("Can't start application");
    }

    @Override
    public final void killApp(AppInfo appinfo) throws AppException
    {
        // An AppException from foreground detection propagates before anything is killed; a null
        // result skips the home step.
        AppInfo foregroundApp = getForegroundApp();
        if(foregroundApp != null && foregroundApp.packageName.equals(appinfo.packageName))
        {
            // Sending the user home first moves the target out of the foreground, since
            // killBackgroundProcesses only ends background processes.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
        ((ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE)).
                killBackgroundProcesses(appinfo.packageName);
    }

    /**
     * Checks presence only, ignoring the version.
     */
    public final boolean isInstalled(AppInfo appinfo)
    {
        return isInstalledWithVersion(appinfo, false);
    }

    @Override
    public final AppInfo getForegroundApp() throws AppException
    {
        String packageName = null;
        String className = null;
        ActivityManager activitymanager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT < 21)
        {
            packageName = activitymanager.getRunningTasks(1).get(0).topActivity.getPackageName();
            className = activitymanager.getRunningTasks(1).get(0).topActivity.getClassName();
        } else
        if(CTService.getInstance().hasProcessAccess())
        {
            java.util.List tasks = CTService.getInstance().getRunningTasks();
            if(tasks == null)
            {
                return null;
            }
            packageName = ((ActivityManager.RunningTaskInfo)tasks.get(0)).topActivity.getPackageName();
            className = ((ActivityManager.RunningTaskInfo)tasks.get(0)).topActivity.getClassName();
        } else
        if(hasMultipleProcesses)
        {
            try
            {
                // processState is not part of the public API and is read by reflection; any
                // failure, such as the field not existing, becomes an AppException.
                Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                String foregroundPackage = null;
                className = "";
                for(Iterator iterator = activitymanager.getRunningAppProcesses().iterator(); iterator.hasNext();)
                {
                    android.app.ActivityManager.RunningAppProcessInfo runningappprocessinfo = (android.app.ActivityManager.RunningAppProcessInfo)iterator.next();
                    // первый процесс на переднем плане с processState == 2
                    if(runningappprocessinfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningappprocessinfo.importanceReasonCode == 0 && field.getInt(runningappprocessinfo) == 2)
                    {
                        foregroundPackage = runningappprocessinfo.pkgList[0];
                        // If the first matching process is another app the loop stops with
                        // className empty; only for this app is the top task's class looked up.
                        if(foregroundPackage == null || !foregroundPackage.equals(this.context.getPackageName()))
                        {
                            break;
                        }
                        className = activitymanager.getRunningTasks(1).get(0).topActivity.getClassName();
                        packageName = foregroundPackage;
                        break;
                    }

                }

                // packageName takes the matched package whichever way the loop ended; it is null
                // when no process matched, which raises the exception below.
                packageName = foregroundPackage;
            }
            catch(Exception exception)
            {
                throw new AppException(exception);
            }
            if(packageName == null)
            {
                throw new AppException("failed to get foreground app");
            }
        } else
        {
            // The foreground app is found by diffing against previousProcesses: the last process
            // in the current list whose package was absent before wins. Example: previous
            // {launcher, A} and current {launcher, A, B} give B; a current list equal to the
            // previous one gives nothing new.
            List processes = AndroidProcesses.getRunningForegroundApps(this.context);
            String foregroundPackage = null;
            // активным считается процесс, которого не было в прошлом снимке
            Iterator processIterator = processes.iterator();
            do
            {
                if(!processIterator.hasNext())
                {
                    break;
                }
                AndroidAppProcess process = (AndroidAppProcess)processIterator.next();
                boolean seenBefore = false;
                Iterator previousIterator = previousProcesses.iterator();
                do
                {
                    if(!previousIterator.hasNext())
                    {
                        break;
                    }
                    AndroidAppProcess previousProcess = (AndroidAppProcess)previousIterator.next();
                    if(process.getPackageName().equals(previousProcess.getPackageName()))
                    {
                        seenBefore = true;
                    }
                } while(true);
                if(!seenBefore)
                {
                    foregroundPackage = process.getPackageName();
                }
            } while(true);
            // The current list becomes the baseline for the next call, so an app is reported as
            // new only once.
            previousProcesses = processes;
            // With nothing new, the previously reported package is kept while it is still in the
            // list; if it is gone too, the method returns null.
            if(foregroundPackage == null && lastForegroundPackage != null)
            {
                for(Iterator iterator = processes.iterator(); iterator.hasNext();)
                {
                    AndroidAppProcess process = (AndroidAppProcess)iterator.next();
                    if(lastForegroundPackage.equals(process.getPackageName()))
                    {
                        foregroundPackage = lastForegroundPackage;
                    }
                }

            }
            // returnToHome overrides detection once and clears itself; returnToSelf overrides it
            // on every call while set.
            if(returnToHome)
            {
                returnToHome = false;
                foregroundPackage = homePackage;
                className = homeActivity;
            } else
            if(returnToSelf)
            {
                foregroundPackage = context.getPackageName();
                className = "";
            } else
            {
                className = "";
            }
            if(foregroundPackage == null)
            {
                return null;
            }
            // For this app with no class known, className ends as the top activity of the last of
            // up to 10 running tasks whose top activity belongs to this package, or stays empty if
            // none does.
            if(foregroundPackage != null && "".equals(className) && foregroundPackage.
                    equals(context.getPackageName()))
            {
                android.app.ActivityManager.RunningTaskInfo runningtaskinfo;
                for(Iterator taskIterator = activitymanager.getRunningTasks(10).iterator(); taskIterator.hasNext(); className = !runningtaskinfo.topActivity.getPackageName().equals(context.getPackageName()) ? className : runningtaskinfo.topActivity.getClassName())
                {
                    runningtaskinfo = (android.app.ActivityManager.RunningTaskInfo)taskIterator.next();
                }

            }
            // Only non-null results reach this point, so the fallback never becomes null here.
            lastForegroundPackage = foregroundPackage;
            packageName = foregroundPackage;
        }
        // Checks that the package is installed and adds labels and marks; throws AppException if
        // it is not installed.
        return buildAppInfo(packageName, className);
    }

    @Override
    public final AppInfo getAppInfo(String packageName) throws AppException
    {
        // className stays null, so the draw-activity and own home-screen marks are never set.
        return buildAppInfo(packageName, null);
    }

    // pid -> (CPU %, RSS в K) из вывода "top -n 1"
    private static SparseArray parseTopOutput()
    {
        // Runs top once and maps each row's pid to its CPU percentage and RSS. Column indices come
        // from the first header line containing PID, by substring match, so a heading like CPU%
        // still matches. Example: header PID PR CPU% S #THR VSS RSS PCY UID Name and row 1234 0 5%
        // S 10 100000K 20000K fg u0_a1 com.example give columns 0, 2 and 6, mapping 1234 to (5,
        // 20000).
        BufferedReader bufferedreader;
        SparseArray sparsearray = new SparseArray();
        bufferedreader = null;
        int pidColumn = -1;
        int cpuColumn = -1;
        int rssColumn = -1;
        // Lines before the header, such as summary lines, are ignored.
        boolean headerFound = false;
        try
        {
            Runtime runtime = Runtime.getRuntime();
            String command[] = new String[3];
            command[0] = "top";
            command[1] = "-n";
            command[2] = "1";

            bufferedreader = new BufferedReader(new InputStreamReader(runtime.exec(command).
                    getInputStream()));

            do
            {
                String line = bufferedreader.readLine();
                if(line == null)break;

                if(line.contains("PID"))
                {
                    // Columns are located once; later header lines only keep headerFound set.
                    if(pidColumn == -1)
                    {
                        String columns[] = line.trim().replaceAll("\\s+", " ").split(" ");
                        for(int j = 0; j < columns.length; j++)
                        {
                            if(columns[j].contains("PID"))
                            {
                                pidColumn = j;
                            } else
                            if(columns[j].contains("CPU"))
                            {
                                cpuColumn = j;
                            } else
                            if(columns[j].contains("RSS"))
                            {
                                rssColumn = j;
                            }
                        }
                    }
                    headerFound = true;
                } else
                if(headerFound)
                {
                    // A row that fails to parse, or a header lacking one of the columns (index
                    // -1), throws and ends the read; entries collected before it are kept.
                    String values[] = line.trim().replaceAll("\\s+", " ").split(" ");
                    int pid = Integer.parseInt(values[pidColumn]);
                    String cpuText = values[cpuColumn];
                    int percentIndex = cpuText.indexOf("%");
                    if(percentIndex != -1)
                    {
                        cpuText = cpuText.substring(0, percentIndex);
                    }
                    int cpu = Integer.parseInt(cpuText);
                    String rssText = values[rssColumn];
                    int kiloIndex = rssText.indexOf("K");
                    if(kiloIndex != -1)
                    {
                        rssText = rssText.substring(0, kiloIndex);
                    }
                    int rss = Integer.parseInt(rssText);
                    sparsearray.put(pid, new android.util.Pair(Integer.valueOf(cpu), Integer.valueOf(rss)));
                }
            } while(true);

        } catch (Exception exception)
        {
        } finally
        {
            if(bufferedreader != null)
                try
                {
                    bufferedreader.close();
                } catch (IOException ioexception) { }
        }

        // Empty when top cannot be run or prints no parsable rows.
        return sparsearray;
    }

    /**
     * True when the package exists and, if checkVersion is set and both sides carry a version, the
     * installed versionName equals the expected one; appinfo.version takes precedence over
     * appinfo.versionName.
     */
    public final boolean isInstalledWithVersion(AppInfo appinfo, boolean checkVersion)
    {
        android.content.pm.PackageManager packagemanager = context.getPackageManager();
        boolean installed = true;
        try
        {
            android.content.pm.PackageInfo packageinfo;
            // id takes precedence over packageName as the package to look up.
            if(appinfo.id != null)
            {
                packageinfo = packagemanager.getPackageInfo(appinfo.id, 0);
            } else
            {
                packageinfo = packagemanager.getPackageInfo(appinfo.packageName, 0);
            }
            if(checkVersion && packageinfo.versionName != null && (appinfo.version != null || appinfo.versionName != null))
            {
                if(appinfo.version != null)
                {
                    installed = packageinfo.versionName.equals(appinfo.version);
                } else
                {
                    installed = packageinfo.versionName.equals(appinfo.versionName);
                }
            }
        }
        catch(Exception exception)
        {
            // Any failure, including NameNotFoundException for a missing package, counts as not
            // installed.
            installed = false;
        }
        return installed;
    }

    /**
     * Builds one AppInfo per installed application in package-manager order; failures for a single
     * package fall back or leave fields unset rather than dropping the entry, so the array length
     * equals the list size.
     */
    private AppInfo[] loadInstalledApps(boolean withSignatures)
            throws AppException
    {
        android.content.pm.PackageManager packagemanager = context.getPackageManager();
        java.util.List list;
        try
        {
            list = packagemanager.getInstalledApplications(PackageManager.GET_META_DATA);
        }
        catch(Exception exception)
        {
            Log2.error("pm.getInstalledApplications", exception);
            throw new AppException(exception);
        }
        AppInfo apps[] = new AppInfo[list.size()];
        for(int i = 0; i < list.size(); i++)
        {
            android.content.pm.ApplicationInfo applicationinfo = (android.content.pm.ApplicationInfo)list.get(i);
            AppInfo appinfo = new AppInfo();
            try
            {
                // The keyguard package gets a fixed label instead of its own.
                if(!applicationinfo.packageName.equals("com.android.keyguard"))
                {
                    appinfo.name = packagemanager.getApplicationLabel(applicationinfo).toString();
                } else
                {
                    appinfo.name = "keyguard";
                }
            }
            catch(Exception exception)
            {
                // If the label lookup fails, the package name is used as the label.
                appinfo.name = applicationinfo.packageName;
            }
            appinfo.pid = 0;
            appinfo.packageName = applicationinfo.packageName;
            // ApplicationInfo.name is the application's Application class, which may be null.
            appinfo.className = applicationinfo.name;
            appinfo.id = applicationinfo.packageName;
            appinfo.attributes = "";
            // S marks system apps, including updated system apps.
            if((applicationinfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0)
            {
                appinfo.attributes = "S";
            }
            try
            {
                android.content.pm.PackageInfo packageinfo = packagemanager.getPackageInfo(applicationinfo.packageName, 0);
                appinfo.version = packageinfo.versionName;
                // Both version fields receive versionName, so either one satisfies
                // isInstalledWithVersion.
                appinfo.versionName = packageinfo.versionName;
                if(android.os.Build.VERSION.SDK_INT >= 9)
                {
                    // Read by reflection. Because the version fields are assigned first, a failure
                    // here leaves only the install and update times unset.
                    appinfo.firstInstallTime = (Long)packageinfo.getClass().getField("firstInstallTime").get(packageinfo);
                    appinfo.lastUpdateTime = (Long)packageinfo.getClass().getField("lastUpdateTime").get(packageinfo);
                }
            }
            catch(Exception exception) { }

            if(withSignatures)
            {
                // SHA1 от отсортированных подписей пакета
                try
                {
                    // Sorting by the hex form makes the digest independent of the order in which
                    // the signatures are returned; the digest covers their concatenated bytes.
                    java.util.List signatures = Arrays.asList(packagemanager.getPackageInfo(applicationinfo.packageName, PackageManager.GET_SIGNATURES).signatures);
                    Collections.sort(signatures, new SignatureComparator(this));

                    java.security.MessageDigest messagedigest = java.security.MessageDigest.getInstance("SHA1");

                    for(Iterator iterator = signatures.iterator(); iterator.hasNext();)
                    {
                        byte bytes[] = ((android.content.pm.Signature)iterator.next()).toByteArray();
                        messagedigest.update(bytes, 0, bytes.length);
                    }

                    // Flag 2 is Base64.NO_WRAP, so the 20-byte SHA1 becomes a 28-character string
                    // without a line break.
                    appinfo.signature = Base64.encodeToString(messagedigest.digest(), 2);
                }
                catch(Exception exception)
                {
                    // On failure the entry is still returned, just without a signature.
                    Log2.error((new StringBuilder("getSigniture ")).append(applicationinfo.packageName
                            ).toString(), exception);
                }
            }
            apps[i] = appinfo;
        }

        return apps;
    }

    /**
     * Fills name, id, packageName and the system attribute for a running process; when packageName
     * is not an installed package, fallbackLabel becomes the label and attributes stay empty.
     */
    private static void fillAppInfo(PackageManager packagemanager, AppInfo appinfo, String packageName, String fallbackLabel)
    {
        appinfo.packageName = packageName;
        appinfo.id = packageName;
        appinfo.attributes = "";
        try
        {
            android.content.pm.ApplicationInfo applicationinfo = packagemanager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if((applicationinfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0)
            {
                appinfo.attributes = "S";
            }
            appinfo.name = packagemanager.getApplicationLabel(applicationinfo).toString();
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            appinfo.name = fallbackLabel;
        }
    }

    private AppInfo buildAppInfo(String packageName, String className)
            throws AppException
    {
        PackageManager packagemanager = context.getPackageManager();
        try
        {
            // A missing package is reported through NameNotFoundException; both paths give the
            // same message.
            if(packagemanager.getPackageInfo(packageName, 0) == null)
            {
                throw new AppException((new StringBuilder("app not found ")).append(packageName).
                        toString());
            }
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            throw new AppException((new StringBuilder("app not found ")).append(packageName).
                    toString());
        }

        AppInfo appinfo = new AppInfo();
        appinfo.packageName = packageName;
        appinfo.id = appinfo.packageName;
        appinfo.attributes = "";
        appinfo.className = className;
        try
        {
            // First label lookup without metadata; the next block repeats it with GET_META_DATA
            // and also reads the system flag.
            appinfo.name = packagemanager.getApplicationLabel(packagemanager.getApplicationInfo(appinfo.id, 0)).toString();
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) { }

        try
        {
            android.content.pm.ApplicationInfo applicationinfo = packagemanager.getApplicationInfo(appinfo.id, PackageManager.GET_META_DATA);

            appinfo.name = packagemanager.getApplicationLabel(applicationinfo).toString();

            if((applicationinfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0)
            {
                appinfo.attributes = "S";
            }
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) { }

        // отмечаем доступ приложения к личным данным (кроме домашнего экрана)
        if(!appinfo.id.equals(homePackage))
        {
            // 0 is PERMISSION_GRANTED.
            if(packagemanager.checkPermission("android.permission.READ_CONTACTS", appinfo.id) == 0)
            {
                appinfo.markReadsContacts();
            }

            if(packagemanager.checkPermission("android.permission.READ_CALENDAR", appinfo.id) == 0)
            {
                appinfo.markReadsCalendar();
            }

            if(packagemanager.checkPermission("android.permission.READ_SMS", appinfo.id) == 0)
            {
                appinfo.markReadsSms();
            }

            if(packagemanager.checkPermission("android.permission.CAMERA", appinfo.id) == 0)
            {
                appinfo.markUsesCamera();
            }

            // Gallery membership comes from the list built in the constructor.
            if(galleryPackages.contains(appinfo.id))
            {
                appinfo.markUsesGallery();
            }
        }
        // This app is checked before the home package, so when this app is the home screen only
        // the class name decides markHomeScreen.
        if(appinfo.id.equals(context.getPackageName()))
        {
            appinfo.markOwnApp();

            if(appinfo.className != null && appinfo.className.equals("com.renmeno.android.activities.DrawActivity"))
            {
                appinfo.markDrawActivity();
            }

            if(appinfo.className != null && appinfo.className.equals("com.renmeno.mdc.Launcher.HomeScreen"))
            {
                appinfo.markHomeScreen();
            }
        }
        else
        if(appinfo.id.equals(homePackage))
        {
            appinfo.markHomeScreen();
        }

        return appinfo;
    }

    /**
     * Foreground processes from the previous snapshot-based call, used for the diff in
     * getForegroundApp; set by the constructor only on API 21+ without CTService process access.
     */
    private List previousProcesses;

    /**
     * Packages that get markUsesGallery in buildAppInfo.
     */
    private List galleryPackages;
    /**
     * Last package reported by the snapshot branch, kept as the answer when no new process
     * appears.
     */
    private String lastForegroundPackage;
    /**
     * True when getRunningAppProcesses returned more than one process at construction; selects
     * ActivityManager as the process source.
     */
    private boolean hasMultipleProcesses;

    private Context context;

}
