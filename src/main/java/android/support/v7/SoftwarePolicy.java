/*
 * Enforces an application policy on the device by comparing the installed apps against a
 * blacklist, an exclusive list or whitelist, and a recommended list, then uninstalling, installing
 * and reporting apps to match. checkApps refreshes knownApps from the scanner, and both list
 * checks read that map, so package events, the list getters and run all refresh before they check.
 * run is the timed entry point: interval timers decide when lists are re-checked and when they are
 * acted on, and results reach policyHost through notifyBlackList and notifyWhiteList. Each list is
 * saved as XML; the value the written file's getName returns is stored beside it and compared on
 * load. Removals and installations that are found are appended to two history files, guarded by
 * per-app storage markers. Most methods lock on this object, and loadStoredLists must run after
 * the constructor, which restores only intervals and messages.
 */
package android.support.v7;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import com.renmeno.clientAPI.ContactFilter;
import com.renmeno.clientAPI.ContactList;
import com.renmeno.clientAPI.ContactSource;
import com.renmeno.clientAPI.AppManager;
import com.renmeno.clientAPI.XmlTextReader;
import com.renmeno.clientAPI.DataStore;
import com.renmeno.clientAPI.SettingsStore;
import com.renmeno.clientAPI.NetworkState;
import com.renmeno.clientAPI.SettingsWriter;
import com.renmeno.clientAPI.Channel;
import com.renmeno.clientAPI.AppEventListener;
import com.renmeno.clientAPI.ProximityListener;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Applies the software policy: blacklist, whitelist, exclusive and recommended application lists.
 */
public final class SoftwarePolicy implements AppEventListener, ProximityListener {
    /**
     * Application manager; its getCapabilities bits gate features: 1 install, 2 market apps among
     * recommended items, 4 uninstall, 8 silent mode, 0x10 event listener, 0x20 clearing user data,
     * 0x40 message handler.
     */
    ContactList swManager;
    /**
     * Source of installed apps for checkApps; without it startWorker never starts a worker.
     */
    AppManager scanner;
    private ContactFilter storage;
    private XmlTextReader xmlParser;
    private DataStore packageInstaller;
    SettingsWriter eventSink;
    NetworkState monitor;
    SettingsStore client;
    PolicyHost policyHost;
    /**
     * Set from engine.checkProximity when a blacklist with a proximity alert is applied, and by
     * setProximityEnabled.
     */
    protected boolean proximityEnabled = false;

    /**
     * Policy data read from the blacklist document; it is written back with the blacklist and
     * passed to the engine's proximity check.
     */
    PolicyData policyData;
    PolicyEngine engine;

    private boolean policyActive = false;
    /**
     * Installed apps keyed by id and rebuilt by checkApps; each entry's lastCheck holds the
     * checkCounter of the scan that last saw it. Both list checks read presence and version from
     * this map.
     */
    private AppMap knownApps = new AppMap(10, 2.0, 2); // all known apps
    /**
     * Pruned by checkBlackList of apps found absent, so it keeps only entries that still need
     * action.
     */
    AppMap blacklist;                   // blacklisted apps
    /**
     * Filled by checkBlackList with blacklisted apps that are no longer installed, which it also
     * takes out of blacklist; notifyBlackList reports these entries and clears them.
     */
    private AppMap blacklistPending;    // unprocessed entries in blacklist
    private AppMap whitelist;           // whitelisted apps
    /**
     * Used in exclusive mode only; checkRequiredList copies its missing or outdated entries into
     * whitelist for installation.
     */
    AppMap exclusiveList;               // exclusive apps
    /**
     * Recommended apps are exempt from exclusive-mode uninstall and from wipePrivateApps, and
     * getRecommendedItems lists them.
     */
    AppMap recommendedList;
    /**
     * Filled only in exclusive mode, by checkRequiredList; uninstallApps uninstalls its entries,
     * and notifyWhiteList does not clear it.
     */
    private AppMap pendingInstall;      // installed apps outside the exclusive and recommended lists
    PolicyState policyState;
    /**
     * Accumulates until notifyWhiteList clears it; checkRequiredList also uses it to drop the same
     * ids from pendingInstall.
     */
    private AppMap pendingRemoval;      // entries of pendingInstall that are no longer installed

    private PolicyWorker worker;        // background worker
    boolean workerRunning = false;

    /**
     * Scan generation used by checkApps; an entry whose lastCheck differs after a scan was not
     * reported installed and is dropped.
     */
    private int checkCounter; // updated each time checkApps executed

    String blacklistMessage;
    /**
     * Millisecond timestamps of the last message pass and the last check; run compares the
     * intervals against them.
     */
    private long lastBlacklistMessageTime;
    private long lastBlacklistCheckTime;
    private int blacklistInterval;      // time between two blacklist checks, in msecs
    private int blacklistMessageInterval; // time between two blacklist messages, in msecs

    private int whitelistInterval;      // time between whitelist checks, in msecs
    private String whitelistMessage;
    String exclusiveMessage;
    private int whitelistMessageInterval;    // time between whitelist messages checks, in msecs
    private long lastWhitelistMessageTime;
    private long lastWhitelistCheckTime;
    private MessageHandler messageHandler;

    /**
     * Set only by setLockPassword, which also persists it and picks passwordDelay.
     */
    String blacklistPassword;    // null: no password
    String lockPassword;
    /**
     * 500 ms while a lock password is set, 10 000 ms otherwise.
     */
    int passwordDelay = 10 * 1000; //10 secs
    
    /**
     * Whitelisted apps found installed at the listed version or newer; checkRequiredList moves
     * them here from whitelist, and notifyWhiteList reports and clears them.
     */
    private AppMap whitelistPending;    // whitelisted but pending

    private boolean installEnabled = false;
    private boolean canUninstall = false;
    private boolean silentMode = false;
    /**
     * Comes from the constructor's noInstall; when true, installApps tries nothing, but installNow
     * does not check it.
     */
    private boolean installDisabled;

    /**
     * Inverse of the flag passed to setWifiBlacklistEnabled; it is persisted as "1" when true and
     * as null otherwise, and any stored non-null value restores it as true.
     */
    boolean noWifiBlacklist;

    /**
     * constructor
     * @param policyHost receives list notifications
     * @param settingsStore client settings
     * @param appManager application manager
     * @param appScanner application scanner
     * @param dataStore key/value and file storage
     * @param xmlParser xml parser
     * @param packageInstaller package installer
     * @param cpmmWrapper command sender
     * @param monitor network state monitor
     * @param contactSource event source
     * @param policyEngine policy engine
     * @param noInstall true: never start installations
     */
    public SoftwarePolicy(PolicyHost policyHost, SettingsStore settingsStore, ContactList appManager, AppManager appScanner, ContactFilter dataStore, XmlTextReader xmlParser, DataStore packageInstaller, SettingsWriter cpmmWrapper, NetworkState monitor, ContactSource contactSource, PolicyEngine policyEngine, boolean noInstall) {

        // Only stores references; list state stays empty until loadStoredLists or the set list
        // methods run.
        this.policyHost = policyHost;
        this.client = settingsStore;
        this.swManager = appManager;
        this.scanner = appScanner;
        this.storage = dataStore;
        this.xmlParser = xmlParser;
        this.packageInstaller = packageInstaller;
        this.eventSink = cpmmWrapper;
        this.monitor = monitor;

        this.engine = policyEngine;
        this.installDisabled = noInstall;

        // Capability bits are read once here; a null appManager leaves install, uninstall and
        // silent mode all false.
        if (appManager != null) {
            installEnabled = (this.swManager.getCapabilities() & 1) != 0;
            canUninstall = (this.swManager.getCapabilities() & 4) != 0;
            silentMode = (this.swManager.getCapabilities() & 8) != 0;
        }

        // restore stored settings
        try {
            // All restores share one try, so a failure such as a stored interval that
            // Integer.parseInt rejects skips every later restore, including the lock password and
            // the location listener.
            String val;
            val = this.storage.getValueForKey("BLACKLIST_INTERVAL_STORAGE");
            if (val != null) {
                // The setters write the same value back to storage and adjust policyActive, which
                // is recomputed from both intervals once the restores finish.
                setBlacklistInterval(Integer.parseInt(val));
            }
            val = this.storage.getValueForKey("BLACKLIST_MESSAGE_INTERVAL_STORAGE");
            if (val != null) {
                setBlacklistMessageInterval(Integer.parseInt(val));
            }
            blacklistMessage = this.storage.getValueForKey("BLACKLIST_MESSAGE_STORAGE");
            val = this.storage.getValueForKey("WHITELIST_INTERVAL_STORAGE");
            if (val != null) {
                setWhitelistInterval(Integer.parseInt(val));
            }
            val = this.storage.getValueForKey("WHITELIST_MESSAGE_INTERVAL_STORAGE");
            if (val != null) {
                setWhitelistMessageInterval(Integer.parseInt(val));
            }
            whitelistMessage = this.storage.getValueForKey("WHITELIST_MESSAGE_STORAGE");
            exclusiveMessage = this.storage.getValueForKey("EXCLUSIVE_MESSAGE_STORAGE");

            // the policy is active when any check interval is set
            policyActive = (whitelistInterval > 0 || blacklistInterval > 0);

            // app lock
            setLockPassword(this.storage.getValueForKey("APP_LOCK_PASSWORD_STORAGE"));
            
            // no wifi blacklist
            noWifiBlacklist = this.storage.getValueForKey("NO_WIFI_BLACKLIST_STORAGE") != null;
            
            // Registers this object for proximity callbacks when the engine has a location
            // monitor.
            if (this.engine.getLocationMonitor() != null) {
                this.engine.getLocationMonitor().setListener(this);
            }

        } catch (Exception e) {
            Log2.warn("m_storage.getValueForKey", e);
        }

        // messageHandler exists only with capability 0x40; setMessageApps relies on it being
        // non-null.
        if (appManager != null && (this.swManager.getCapabilities() & 0x40) != 0) {
            messageHandler = new MessageHandler(contactSource, appManager);
        }
    }

    /**
     * register as event listener in the application manager
     */
    public final void registerEventListener() {
        // Without capability 0x10 no listener is set, so the manager does not call the package
        // callbacks below.
        if (swManager != null && (swManager.getCapabilities() & 0x10) != 0) {
            swManager.setEventListener(this);
        }
    }


    /**
     * sets the policy state and starts the worker when the state is pending
     * @param policyState current policy state
     */
    public final void setPolicyState(PolicyState policyState) {
        this.policyState = policyState;

        // policyState must be non-null; a pending state starts the background worker at once, and
        // run keeps starting it while the state stays pending.
        if (this.policyState.isPending()) {
            startWorker();
        }
    }

    /**
     * stores the app lock password
     * @param password not null: lock with a short password delay; null: cancel lock
     */
    public final void setLockPassword(String password) throws AppException {
        blacklistPassword = password;
        // Persisted before the delay changes; if storeValue throws, the field already holds the
        // new password but passwordDelay keeps its old value.
        storage.storeValue("APP_LOCK_PASSWORD_STORAGE", password);
        if (password != null) {
            passwordDelay = 500;
        } else {
            passwordDelay = 10 * 1000;
        }
    }

    public final void setWifiBlacklistEnabled(boolean enabled) throws AppException {
        // Disabling stores "1" and starts the worker; enabling stores null, which the constructor
        // reads back as false.
        noWifiBlacklist = !enabled;
        storage.storeValue("NO_WIFI_BLACKLIST_STORAGE", noWifiBlacklist ? "1" : null);
        if (noWifiBlacklist) {
            startWorker();
        }
    }

    public final void setMessageApps(AppList list) {
        // Requires messageHandler, which exists only with capability 0x40.
        messageHandler.setApps(list, scanner);
    }


    /**
     * Uninstalls every entry of pendingInstall with exclusiveMessage; each failure is logged and
     * the loop goes on. The result is always false, and run ignores it.
     */
    private boolean uninstallApps() {
        AppEntry entry;
        if (pendingInstall != null) {
            for (Enumeration each = pendingInstall.elements(); each.hasMoreElements();) {
                entry = (AppEntry) each.nextElement();
                try {
                    swManager.unInstall(entry, exclusiveMessage);
                } catch (AppException e1) {
                    Log2.error("m_swManager.unInstall", e1);
                }
            }
        }
        return false;
    }

    /**
     * invoked when app manager emits event
     * @param pack package of the event
     */
    @Override
    public final void onPackageChanged(String pack) {
        // knownApps is refreshed first, and refreshApps is called only when the installed set
        // changed.
        if (checkApps()) {
            policyHost.refreshApps();
        }
        if (messageHandler != null) {
            messageHandler.onPackageEvent(pack);
        }
    }

    @Override
    public final void onPackageAdded() {
        // Also re-checks the blacklist and reports at once any blacklisted apps now absent.
        if (checkApps()) {
            policyHost.refreshApps();
        }
        checkBlackList(false);
        notifyBlackList();
    }

    @Override
    public final void onPackageRemoved() {
        // Only refreshes knownApps; the list checks wait for run or the getters.
        if (checkApps()) {
            policyHost.refreshApps();
        }
    }


    /**
     * Returns true when any app was added, changed version or vanished. Example: with checkCounter
     * moving to 5, an app still at version 2.0 gets lastCheck 5; one now reporting 2.1 is replaced
     * by a new entry and its history markers are cleared; an entry left at lastCheck 4 was not
     * reported and is removed in the sweep.
     */
    private synchronized boolean checkApps() {
        boolean foundNewApps = false;
        AppInfo[] appInfos;

        // Incremented before the scan, so a scanner failure returns false without any sweep.
        checkCounter++;
        try {
            appInfos = scanner.getInstalledApps();
        } catch (AppException e) {
            return false;
        }
        // A null array updates nothing, so the sweep below drops every known app.
        if (appInfos != null) {
            for (int i = 0; i < appInfos.length; i++) {
                try {
                    AppEntry curApp = null;
                    curApp = (AppEntry) knownApps.get(appInfos[i].id);

                    if (curApp != null) {
                        // A null version from the scanner counts as unchanged.
                        if (appInfos[i].version == null || appInfos[i].version.equals(curApp.version)) {
                            curApp.lastCheck = checkCounter;
                        } else {
                            knownApps.remove(appInfos[i].id);
                            curApp = null;
                        }

                    }

                    // new or changed app
                    if (curApp == null) {
                        // The new entry carries the current checkCounter, so the sweep keeps it.
                        knownApps.put(appInfos[i].id, new AppEntry(this, appInfos[i], checkCounter));
                        // Clears the B and R history markers, so a later removal or installation
                        // of this app is written to history again.
                        forgetHistory(appInfos[i].id);
                        foundNewApps = true;
                    }
                } catch (Exception e) {
                    // A failing app is skipped and the scan goes on with the next one.
                    e.printStackTrace();
                }
            }
        }

        for (Enumeration enu = knownApps.elements(); enu.hasMoreElements();) {
            AppEntry app = (AppEntry) enu.nextElement();
            if (app.lastCheck != checkCounter) {
                knownApps.remove(app.id);
                foundNewApps = true;
            }
        }

        if (foundNewApps) {
            storeApplications(); // store applications to save state after uninstall/install
        }

        return foundNewApps;
    }

    /**
     * Returns the parsed list, or null on any failure: a missing file, a getName value that
     * differs from the one stored under sha1_storage, or malformed XML. Callers pass null on to
     * the setters, which then keep their current lists.
     */
    private synchronized AppList loadAppList(String fileName, String sha1_storage, boolean blackList) {
        AppList ret = null;
        Channel file = null;

        try {
            //READ apps
            file = storage.openFile(fileName, "r");
            //check if list is intact
            String sha1 = file.getName();
            String stored_sha1 = storage.getValueForKey(sha1_storage);

            // Both null counts as a match; null on only one side is a mismatch, as is any
            // differing text.
            if ((sha1 != null && !sha1.equals(stored_sha1)) ||
                    (sha1 == null && sha1 != stored_sha1)) {
                Log2.error("loadAppList: fileName " + fileName + " sha1 " + sha1 + " sha1_storage " + stored_sha1);
                throw new AppException("sha1 of " + fileName + " does not match stored value");
            }

            Document doc = xmlParser.parse(file);
            // Only the first applications element is read.
            ret = parseAppList(doc.getElementsByTagName("applications").item(0).getChildNodes());

            if (blackList) {
                // For the blacklist, the policy data in the same document replaces the field; on
                // an earlier failure the field keeps its old value.
                policyData = new PolicyData();
                engine.readPolicyData(doc, xmlParser, policyData);
            }
        } catch (Exception e) {
            Log2.error("loadAppList error: " + fileName, e);
        } finally {
            // Closed on every path; close failures are ignored.
            if (file != null) {
                try {
                    file.close();
                } catch (AppException ex) {
                }
            }
        }
        return ret;
    }

    private synchronized void restoreBlackList() {
        // uninstall is false, so restoring never triggers run; the policyData passed is what
        // loadAppList just read, or the previous value when loading failed.
        AppList blackList = loadAppList("blacklist.xml", "BL_SHA1_STORAGE", true);
        try {
            setBlackList(blackList, blacklistMessage, policyData, false);
        } catch (AppException e1) {
            Log2.error("setBlackList", e1);
        }
    }

    private synchronized void restoreExclusiveList() {
        // Passing exclusiveMessage, which the constructor restored, makes setRequiredList put the
        // entries into exclusiveList; it also writes both messages back to storage.
        AppList requiredList = loadAppList("exclusive.xml", "EXLSV_SHA1_STORAGE", false);
        try {
            setRequiredList(requiredList, whitelistMessage, exclusiveMessage, false);
        } catch (AppException e1) {
            Log2.error("setRequiredList", e1);
        }
    }

    private synchronized void restoreWhiteList() {
        AppList requiredList = loadAppList("whitelist.xml", "WL_SHA1_STORAGE", false);
        try {
            // A null exclusive message selects whitelist mode and is stored as null.
            setRequiredList(requiredList, whitelistMessage, (String) null, false);
        } catch (AppException e1) {
            Log2.error("setRequiredList", e1);
        }
    }

    private synchronized void restoreRecommendedList() {
        AppList recommended_list= loadAppList("recommended.xml", "RCMND_SHA1_STORAGE", false);
        // setRecommendedList writes recommended.xml straight back.
        setRecommendedList(recommended_list);
    }

    private synchronized void storeBlackList() {
        // Callers reach this only after blacklist is set; policyData is appended to the saved
        // list.
        storeAppList("blacklist.xml", "BL_SHA1_STORAGE", blacklist.elements(), policyData);
    }

    private synchronized void storeRequiredList() {
        // In exclusive mode the exclusive list is saved, and whitelist, which then holds only apps
        // still to install, is not; otherwise whitelist is saved, already pruned of apps found
        // installed.
        if (exclusiveMessage != null) {
            storeAppList("exclusive.xml", "EXLSV_SHA1_STORAGE", exclusiveList.elements(), null);
        } else {
            storeAppList("whitelist.xml", "WL_SHA1_STORAGE", whitelist.elements(), null);
        }
    }

    private synchronized void storeRecommendedList() {
        // Nothing is written until a recommended list has been set.
        if (recommendedList != null) {
            storeAppList("recommended.xml", "RCMND_SHA1_STORAGE", recommendedList.elements(), null);
        }
    }

    private synchronized void storeApplications() {
        storeAppList("applications.xml", "APPS_SHA1_STORAGE", knownApps.elements(), null);
    }


    /**
     * Serialises apps as an applications root with one application element each, appends policy
     * data when given, overwrites fileName, and stores the file's getName value under sha1_storage
     * for loadAppList to compare.
     */
    private synchronized void storeAppList(String fileName, String sha1_storage, Enumeration apps, PolicyData policyData) {
        Channel file = null;
        String sha1;

        try {
            HttpState xGen = new HttpState();
            AppEntry app;

            xGen.startTag("applications");

            while (apps.hasMoreElements()) {
                app = (AppEntry) apps.nextElement();

                xGen.startTag("application");

                if (app.id != null) {
                    xGen.startTag("id").text(app.id).endTag("id");
                }
                if (app.name != null) {
                    xGen.startTag("name").text(app.name).endTag("name");
                }
                if (app.attributes != null) {
                    xGen.startTag("attr").text(app.attributes).endTag("attr");
                }
                for (AppIterator urls = app.urls.iterator(); urls.hasNext();) {
                    String url = (String) urls.next();
                    xGen.startTag("url").text(url).endTag("url");
                }

                // is_market is always written; is_kill only when true, since parseAppList leaves
                // kill false when that tag is absent.
                xGen.startTag("is_market").value(app.isMarket).endTag("is_market");
                if (app.version != null) {
                    xGen.startTag("version").text(app.version).endTag("version");
                }
                if (app.kill) {
                    xGen.startTag("is_kill").value(true).endTag("is_kill");
                }
                // -1 marks no category. Ids 1 to 16 map to the same tags parseAppList reads; any
                // other id, including the 0 that parseAppList gives unknown names, reaches default
                // and passes null to text.
                if (app.category != -1) {
                    HttpState categoryTag = xGen.startTag("category");
                    String category;
                    switch (app.category) {
                        case 1:
                            category = "business";
                            break;
                        case 2:
                            category = "communication";
                            break;
                        case 3:
                            category = "education";
                            break;
                        case 4:
                            category = "entertainment";
                            break;
                        case 5:
                            category = "finance";
                            break;
                        case 6:
                            category = "games";
                            break;
                        case 7:
                            category = "health_fitness";
                            break;
                        case 8:
                            category = "media_video";
                            break;
                        case 9:
                            category = "medical";
                            break;
                        case 10:
                            category = "news_magazines";
                            break;
                        case 11:
                            category = "photography";
                            break;
                        case 12:
                            category = "productivity";
                            break;
                        case 13:
                            category = "shopping";
                            break;
                        case 14:
                            category = "social";
                            break;
                        case 15:
                            category = "sports";
                            break;
                        case 16:
                            category = "tools";
                            break;
                        default:
                            Log2.debug("categoryIdToTag unknown categoryID " + app.category);
                            category = null;
                            break;
                    }
                    categoryTag.text(category).endTag("category");
                } else if (app.customCategory != null) {
                    xGen.startTag("category_custom").text(app.customCategory).endTag("category_custom");
                }

                xGen.endTag("application");
            }
            // Policy data goes inside the root element, after the last application.
            if (policyData != null) {
                engine.writePolicyData(xGen, policyData);
            }
            xGen.endTag("applications");

            // The file is opened only after the whole document is built, so a failure while
            // building leaves the old file untouched.
            file = storage.openFile(fileName, "w");
            xGen.writeTo(file);
            file.flush();
        } catch (Exception e) {
            Log2.error("storeAppList", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (AppException ex) {
                }
                //store sha1
                try {
                    // Runs in finally whenever the file was opened, so the stored value follows
                    // the file even when writing failed part way.
                    sha1 = file.getName();
                    storage.storeValue(sha1_storage, sha1);
                } catch (Exception e) {
                    Log2.error("storeAppList error store sha1 " + fileName);
                }

            }
        }
    }

    private synchronized void restoreApplications() {
        // Loaded entries go straight into knownApps; the next checkApps keeps those still
        // installed and drops the rest.
        AppList apps = loadAppList("applications.xml", "APPS_SHA1_STORAGE", false);

        if (apps != null) {
            AppEntry app;

            for (AppIterator each = apps.iterator(); each.hasNext();) {
                app = (AppEntry) each.next();
                knownApps.put(app.id, app);
            }
        }
    }


    private synchronized void notifyBlackList() {
        // Reports the full blacklist plus the newly removed entries once, then clears them, so the
        // next call reports only later removals.
        if (blacklistPending != null && blacklistPending.size() > 0) {
            policyHost.reportBlackList(blacklist.elements(), blacklistPending.elements());
            blacklistPending.clear();
        }
    }

    private synchronized void notifyWhiteList() {
        // Reports when any of the three sets has entries; the three maps are created together by
        // setRequiredList. pendingInstall is not cleared, so while it holds apps every call
        // reports again.
        if ((whitelistPending != null && whitelistPending.size() > 0) ||
                (pendingRemoval != null && pendingRemoval.size() > 0) ||
                (pendingInstall != null && pendingInstall.size() > 0)) {
            policyHost.reportWhiteList(getWhiteList(), getWhiteListPending(), getPendingInstall(), getPendingRemoval(), "exclusive");
            whitelistPending.clear();
            pendingRemoval.clear();
        }
    }

    /**
     * Allows at most one worker: workerRunning is set here, and a second call does nothing while
     * it is true; without a scanner no worker starts.
     */
    private void startWorker() {
        if (scanner != null) {
            if (!workerRunning) {
                workerRunning = true;
                worker = new PolicyWorker(this, this);
                worker.start();
            }
        }
    }


    /**
     * Tries every entry and returns true if any attempt did not throw. With installEnabled false,
     * no install call is made, yet entries still count as started; with installDisabled, nothing
     * is tried and the result is false.
     */
    private boolean installApps(AppMap apps, String msg) {
        boolean installationStarted = false;

        if (!installDisabled) {
            for (Enumeration each = apps.elements(); each.hasMoreElements();) {
                AppEntry app = (AppEntry) each.nextElement();
                try {
                    if (installEnabled) {
                        if (app.isMarket) {
                            swManager.installFromMarket(app, app.urls, msg);
                        } else {
                            // Non-market apps download through the temporary apk path derived from
                            // the first url.
                            swManager.install(app, app.urls, msg, getTempApkPath(app));
                        }
                    }
                    installationStarted = true;
                } catch (Exception e1) {
                    Log2.error("install " + app.name + " " + e1.getMessage() + " " + e1.toString(), e1);
                }
            }
        }
        return installationStarted;
    }

    /**
     * A null list keeps the current blacklist, but policyData and the proximity alert are still
     * applied.
     */
    public final synchronized void setBlackList(AppList list, String message, PolicyData policyData, boolean uninstall) throws AppException {
        AppEntry newApp;

        this.policyData = policyData;

        // Registers the alert at the policy's point and radius, and sets proximityEnabled from the
        // engine's current check.
        if (policyData != null && policyData.hasProximityAlert()) {
            engine.getLocationMonitor().addProximityAlert(policyData.proximity.latitude, policyData.proximity.longitude, policyData.proximity.radius, "SWPOLICY_SECURITY_PROXIMITY_ALERT");
            proximityEnabled = engine.checkProximity(policyData);
        }

        // Outstanding requests for the previous blacklist are cancelled, except in silent mode.
        if (blacklist != null && !silentMode) {
            for (Enumeration each = blacklist.elements(); each.hasMoreElements();) {
                newApp = (AppEntry) each.nextElement();
                swManager.cancelRequest(newApp);
            }
        }

        if (list != null) {
            int len = list.size();
            // An empty list still gets maps of capacity 1.
            if (len <= 0) {
                len = 1;
            }
            blacklist = new AppMap(len, 1.0, 3);
            blacklistPending = new AppMap(len, 1.0, 3);
            blacklistMessage = message;
            storage.storeValue("BLACKLIST_MESSAGE_STORAGE", blacklistMessage);

            for (AppIterator iter = list.iterator(); iter.hasNext();) {
                AppEntry bad = (AppEntry) iter.next();
                blacklist.put(bad.id, bad);
            }
            // Zeroing both times makes the next run treat the blacklist check and message as due
            // at once.
            lastBlacklistMessageTime = 0;
            lastBlacklistCheckTime = 0;
            // Forces storeBlackList, so the new list is saved even when no listed app is absent;
            // absent entries are dropped and logged first.
            checkBlackList(true);
            if (uninstall) {
                // run(false) acts on the list now but leaves reporting to later calls.
                run(false);
            }
        } else {
            // keep known blacklist
        }
    }


    /**
     * A non-null exclusiveMessage selects exclusive mode: the list becomes exclusiveList, and
     * checkRequiredList derives whitelist (listed apps missing or older) and pendingInstall (other
     * installed apps). Otherwise the list is the whitelist itself. A null list cancels requests
     * but keeps all lists.
     */
    public final synchronized void setRequiredList(AppList list, String message, String exclusiveMessage, boolean uninstall) throws AppException {
        AppEntry newApp;

        if (whitelist != null && !silentMode) {
            for (Enumeration each = whitelist.elements(); each.hasMoreElements();) {
                newApp = (AppEntry) each.nextElement();
                swManager.cancelRequest(newApp);
            }
        }

        // Requests for pendingInstall entries are cancelled as well, outside silent mode.
        if (pendingInstall != null && !silentMode) {
            for (Enumeration each = pendingInstall.elements(); each.hasMoreElements();) {
                newApp = (AppEntry) each.nextElement();
                swManager.cancelRequest(newApp);
            }
        }

        if (list != null) {
            int len = list.size();
            if (len <= 0) {
                len = 1;
            }
            // All five maps are replaced, so earlier pending entries are dropped.
            whitelist = new AppMap(len);
            whitelistPending = new AppMap(len);
            exclusiveList = new AppMap(len);
            pendingInstall = new AppMap(len);
            pendingRemoval = new AppMap(len);
            whitelistMessage = message;
            storage.storeValue("WHITELIST_MESSAGE_STORAGE", whitelistMessage);
            this.exclusiveMessage = exclusiveMessage;
            storage.storeValue("EXCLUSIVE_MESSAGE_STORAGE", this.exclusiveMessage);

            // add entries to their sets
            if (exclusiveMessage != null) {
                for (AppIterator iter = list.iterator(); iter.hasNext();) {
                    AppEntry bad = (AppEntry) iter.next();
                    exclusiveList.put(bad.id, bad);
                }
            } else {
                for (AppIterator iter = list.iterator(); iter.hasNext();) {
                    AppEntry bad = (AppEntry) iter.next();
                    whitelist.put(bad.id, bad);
                }
            }
            lastWhitelistMessageTime = 0;
            lastWhitelistCheckTime = 0;
            // Forces the store, as in setBlackList.
            checkRequiredList(true);
            if (uninstall) {
                // With nothing left to install or uninstall, the host gets an all-null report
                // before run.
                if(whitelist.size() == 0 && pendingInstall.size() == 0){
                    policyHost.reportWhiteList(null,null,null,null,"exclusive");
                }
                run(false);
            }
        } else {
            // keep known lists
        }
    }

    /**
     * Replaces the recommended list and saves it at once; no check runs here, so apps already
     * queued in pendingInstall stay there.
     */
    public final synchronized void setRecommendedList(AppList list) {
        if (list != null) {
            int len = list.size();
            if (len <= 0) {
                len = 1;
            }
            recommendedList= new AppMap(len);

            for (AppIterator iter = list.iterator(); iter.hasNext();) {
                AppEntry bad = (AppEntry) iter.next();
                recommendedList.put(bad.id, bad);
            }
            storeRecommendedList();
        } else {
            // keep known lists
        }
    }


    /**
     * One policy pass, in order: due checks, blacklist action, whitelist action, follow-up checks,
     * worker start. uninstall only decides whether the checks report to policyHost. The whole pass
     * holds this object's lock; an exception reaching the outer catch ends the pass after logging,
     * with the timestamps already advanced.
     */
    public final void run(boolean uninstall) {
        synchronized (this) {
            long curTimeMs;
            AppEntry entry;

            try {
                // check for new apps
                curTimeMs = System.currentTimeMillis();
                // Due when more than the interval has passed or the clock went back. Example:
                // interval 60000, last check at 1 000 000 and now 1 060 001 give 60 001 > 60 000,
                // so the check is due; with a last check of 0, any interval below the current time
                // is due.
                boolean scheduledWhitelistCheck = ((curTimeMs - lastWhitelistCheckTime) > whitelistInterval || curTimeMs < lastWhitelistCheckTime);
                boolean scheduledBlacklistCheck = ((curTimeMs - lastBlacklistCheckTime) > blacklistInterval || curTimeMs < lastBlacklistCheckTime);
                if (scheduledWhitelistCheck || scheduledBlacklistCheck) {
                    // are there new apps?
                    if (checkApps()) {
                        policyHost.refreshApps();
                    }
                    if (scheduledBlacklistCheck) {
                        lastBlacklistCheckTime = curTimeMs;
                        checkBlackList(false);
                        if(uninstall){
                            notifyBlackList();
                        }
                    }
                    if (scheduledWhitelistCheck) {
                        lastWhitelistCheckTime = curTimeMs;
                        checkRequiredList(false);
                        if(uninstall){
                            notifyWhiteList();
                        }
                    }
                }
                //check for blacklist
                curTimeMs = System.currentTimeMillis();
                // Entries left in blacklist were still installed at the last blacklist check; each
                // message interval acts on all of them.
                if (blacklist != null && ((curTimeMs - lastBlacklistMessageTime) > blacklistMessageInterval || curTimeMs < lastBlacklistMessageTime)) {
                    //check whether there are any bad app installed on the device

                    lastBlacklistMessageTime = curTimeMs;
                    for (Enumeration enu2 = blacklist.elements(); enu2.hasMoreElements();) {
                        entry = (AppEntry) enu2.nextElement();

                        try {
                            // kill entries only start the worker; other entries are uninstalled
                            // when capability 4 is present and are otherwise left alone.
                            if(entry.kill){
                                startWorker();
                            }else if(canUninstall) {
                                swManager.unInstall(entry, blacklistMessage);
                                startWorker();
                            }
                            // a handled blacklist entry triggers the blacklist check below
                            scheduledBlacklistCheck = true;

                        } catch (Exception e) {
                            Log2.error("uninstall " + entry.name + " " + e.getMessage() + " " + e.toString(), e);
                        }
                    }
                }

                curTimeMs = System.currentTimeMillis();
                // Same due test as the checks, using whitelistMessageInterval.
                if ((curTimeMs - lastWhitelistMessageTime) > whitelistMessageInterval || curTimeMs < lastWhitelistMessageTime) {
                    lastWhitelistMessageTime = curTimeMs;

                    boolean installStarted = false;
                    // Install attempts cover whitelist only; in exclusive mode that is the
                    // exclusive entries that are missing or outdated.
                    if (whitelist != null) {
                        installStarted = installApps(whitelist, whitelistMessage);
                    }

                    // Apps outside the exclusive and recommended lists are uninstalled with
                    // exclusiveMessage when capability 4 is present; the worker starts either way.
                    if(pendingInstall != null && pendingInstall.size() > 0){
                        startWorker();
                        if(canUninstall){
                            uninstallApps();
                        }
                    }
                    // when whitelist messages are due, the whitelist check follows the install result
                    scheduledWhitelistCheck = installStarted;
                }


                // Refreshes again and repeats the due checks after the actions above, within the
                // same pass.
                if (scheduledWhitelistCheck || scheduledBlacklistCheck) {
                    if (checkApps()) {
                        policyHost.refreshApps();
                    }
                    
                    if (scheduledBlacklistCheck) {
                        checkBlackList(false);
                        if(uninstall){
                            notifyBlackList();
                        }
                    }
                    if (scheduledWhitelistCheck) {
                        checkRequiredList(false);
                        if(uninstall){
                            notifyWhiteList();
                        }
                    }
                }
                // Keeps the worker running while the policy state is pending.
                if (policyState != null && policyState.isPending()) {
                    startWorker();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log2.error("SWPolicy.run " + e.toString() + " " + e.getMessage(), e);
            }
        }
    }

    /** restores the stored application lists */
    public final void loadStoredLists() {
        // Order matters: knownApps comes first, so the checks each setter runs compare against the
        // stored install set; recommended comes before the required list, because
        // checkRequiredList exempts recommended apps from pendingInstall.
        restoreApplications(); // read stored applications
        restoreBlackList(); // blacklist
        restoreRecommendedList(); // recommended
        // exclusiveMessage was restored by the constructor and picks which file to load.
        if (exclusiveMessage != null) {
            restoreExclusiveList();
        } else {
            restoreWhiteList();
        }
    }

    /**
     * Moves every blacklisted id missing from knownApps into blacklistPending, drops it from
     * blacklist, appends a dated line per app to blackhistory.txt and saves the pruned list.
     * removeApps forces the save even when nothing changed.
     */
    private synchronized void checkBlackList(boolean removeApps) {

        boolean bad_app_found = false;

        if (blacklist != null && blacklist.size() > 0) {
            // check against blacklist
            AppEntry bad;
            for (Enumeration enu = blacklist.elements(); enu.hasMoreElements();) {
                bad = (AppEntry) enu.nextElement();
                // Absence from knownApps means the app is not installed, so it counts as removed.
                if (!knownApps.containsKey(bad.id)) {
                    blacklistPending.put(bad.id, bad);
                    bad_app_found = true;
                }
            }

            if (bad_app_found) {
                String eol = "\r\n";
                Channel file = null;

                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(System.currentTimeMillis()));

                    StringBuffer date = new StringBuffer();
                    // Calendar.MONTH is zero-based, hence the +1; fields are unpadded, so day 5
                    // with month index 2 gives "5/3/" followed by the year, which readHistory
                    // parses with d/M/yyyy.
                    date.append(cal.get(Calendar.DAY_OF_MONTH)).append('/').append(cal.get(Calendar.MONTH) + 1).append('/').append(cal.get(Calendar.YEAR));

                    String strDate = date.toString();

                    StringBuffer strBuf = new StringBuffer();
                    // Every entry still in blacklistPending leaves the blacklist; one whose row the
                    // history already holds (an earlier check's, or the same list set again) gets none.
                    for (Enumeration enu = blacklistPending.elements(); enu.hasMoreElements();) {
                        bad = (AppEntry) enu.nextElement();
                        blacklist.remove(bad.id);
                        if (inHistory("B", bad)) continue;

                        strBuf.append(strDate).append(" ").append(bad.name).append(eol);
                    }

                    String txt = strBuf.toString();
                    byte bytes[] = txt.getBytes();

                    // Appended with mode "a"; when every line was skipped, an empty write still
                    // happens.
                    file = storage.openFile("blackhistory.txt", "a");
                    file.write(bytes, bytes.length);
                } catch (AppException e) {
                    Log2.error("checkBlackList", e);
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (AppException ex) {
                        }
                    }
                }
            }
        }
        if (bad_app_found || removeApps) {
            // update stored applications to reflect last state
            storeBlackList();
        }
    }

    /**
     * Updates the required sets from knownApps. In exclusive mode, installed outsiders are queued
     * for uninstall and missing or outdated exclusive apps for install. Uninstalled outsiders then
     * move to pendingRemoval, and installed whitelist apps move to whitelistPending and are logged
     * to whitehistory.txt. The required list is saved on any change, or always when removeApps is
     * true.
     */
    private synchronized void checkRequiredList(boolean removeApps) {

        boolean updatedInstallList = false;
        boolean updatedRemoveList = false;
        boolean updatedWhiteList = false;

        if (exclusiveMessage != null && exclusiveList != null) { //required
            // check against exclusive list
            AppEntry nApp;
            AppEntry known;
            for (Enumeration enu = knownApps.elements(); enu.hasMoreElements();) {
                nApp = (AppEntry) enu.nextElement();
                // Exempt are exclusive or recommended ids, published market apps and apps whose
                // attributes contain 'S'. Entries stay in pendingInstall until uninstalled or
                // until setRequiredList replaces the maps.
                if (!exclusiveList.containsKey(nApp.id) && (recommendedList == null || !recommendedList.containsKey(nApp.id)) && !nApp.isPublishedMarketApp() && (nApp.attributes == null || nApp.attributes.indexOf('S') == -1)) {
                    //mark for removal
                    pendingInstall.put(nApp.id, nApp);
                    updatedInstallList = true;
                }
            }

            for (Enumeration enu = exclusiveList.elements(); enu != null && enu.hasMoreElements();) {
                nApp = (AppEntry) enu.nextElement();
                if (!knownApps.containsKey(nApp.id)) {
                    whitelist.put(nApp.id, nApp);
                } else {
                    // check to see if version available is newer
                    known = (AppEntry) knownApps.get(nApp.id);

                    // Negative means the installed version is older; for example, installed 1.2
                    // against listed 1.10 gives -1 (2 < 10), so the listed entry is queued.
                    if(compareVersions(known.version, nApp.version) < 0) {
                        whitelist.put(nApp.id, nApp);
                    }
                }
            }

        }

        // Only pendingInstall is scanned; ids that have left knownApps were uninstalled.
        if (pendingInstall != null && pendingInstall.size() > 0) {
            // apps that are no longer installed
            for (Enumeration old = pendingInstall.elements(); old.hasMoreElements();) {
                AppEntry nApp = (AppEntry) old.nextElement();
                if (!knownApps.containsKey(nApp.id)) {
                    pendingRemoval.put(nApp.id, nApp);
                    updatedRemoveList = true;
                }
            }
        }

        // if we have apps pending need installation or removal
        if (updatedInstallList || updatedRemoveList) {
            // Drops removed ids from pendingInstall without a history line; runs whenever either
            // flag is set, even if pendingRemoval is empty.
            checkInstallList(pendingInstall, pendingRemoval, false);
        }

        // These locals shadow the fields; in exclusive mode whitelist may have grown above.
        AppMap whitelistActive = whitelist; // points to current apps
        AppMap whitelistPending = this.whitelistPending; // pending whitelist

        if (whitelistActive != null && whitelistActive.size() > 0) {
            // find apps whose installed version is current
            AppEntry nApp;
            AppEntry known;
            for (Enumeration enu = whitelistActive.elements(); enu.hasMoreElements();) {
                nApp = (AppEntry) enu.nextElement();
                if (knownApps.containsKey(nApp.id)) {
                    known = (AppEntry) knownApps.get(nApp.id);

                    // A missing version on either side counts as satisfied; otherwise the
                    // installed version must be equal or newer.
                    boolean newerVersion = (nApp.version == null || known.version == null) ? true : compareVersions(known.version, nApp.version) >= 0;
                    if (newerVersion) {
                        updatedWhiteList = true;
                        whitelistPending.put(nApp.id, nApp);
                        try {
                            // Hands this entry's temporary apk path to packageInstaller with
                            // priority 1; failures are ignored and the app still counts as
                            // satisfied.
                            packageInstaller.putWithPriority(getTempApkPath(nApp), null, 1);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
            // Removes satisfied entries from whitelist and writes their history lines with kind R.
            if (updatedWhiteList) {
                //update stored applications to reflect last state
                checkInstallList(whitelistActive, whitelistPending, true);
            }
        }

        //check if there were any changes to apps
        if (updatedWhiteList || updatedInstallList || updatedRemoveList || removeApps) {
            // update stored applications to reflect last state
            storeRequiredList();
        }
    }

    /**
     * removes the pending entries from the active map
     * @param activeApps map to remove the entries from
     * @param pendingApps entries to remove
     * @param update true: also append the entries to whitehistory.txt
     */
    private void checkInstallList(AppMap activeApps, AppMap pendingApps, boolean update) {
        Channel file = null;

        try {
            StringBuffer strBuf = null;
            String eol = "\r\n";
            String strDate = null;

            if (update) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(System.currentTimeMillis()));

                StringBuffer date = new StringBuffer();
                date.append(cal.get(Calendar.DAY_OF_MONTH)).append('/').append(cal.get(Calendar.MONTH) + 1).append('/').append(cal.get(Calendar.YEAR));

                strDate = date.toString();
                strBuf = new StringBuffer();
            }

            // Each id is removed even when its history line is skipped; without update, inHistory
            // is not consulted, so no markers are written.
            for (Enumeration enu = pendingApps.elements(); enu.hasMoreElements();) {
                AppEntry nApp = (AppEntry) enu.nextElement();
                activeApps.remove(nApp.id);
                if (update && inHistory("R", nApp)) continue;

                if (update) {
                    strBuf.append(strDate).append(" ").append(nApp.name).append(eol);
                }
            }

            if (update) {
                // Appends even if every line was skipped.
                byte bytes[] = strBuf.toString().getBytes();

                file = storage.openFile("whitehistory.txt", "a");
                file.write(bytes, bytes.length);
            }

        } catch (AppException e) {
            Log2.error("checkInstallList", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (AppException ex) {
                }
            }
        }
    }

    /**
     * Fills one AppEntry per application or app element and starts a fresh one after each add, so
     * no field carries over between entries. Other element names, and children with a null name or
     * text, are ignored; an element without an id is still added.
     */
    public final AppList parseAppList(NodeList nodeList) throws AppException {
        AppList ret = new AppList();

        AppEntry entry = new AppEntry(this);
        for (int i = 0; i < nodeList.getLength(); i++) {
            String appName = nodeList.item(i).getNodeName();
            if (appName != null && (appName.equals("application") || appName.equals("app"))) {
                NodeList items = nodeList.item(i).getChildNodes();

                for (int j = 0; j < items.getLength(); j++) {
                    String nodeName = items.item(j).getNodeName();
                    String val = xmlParser.getText(items.item(j));

                    if (nodeName != null && val != null) {
                        if (nodeName.equals("id")) {
                            entry.id = val;
                        } else if (nodeName.equals("name")) {
                            entry.name = val;
                        } else if (nodeName.equals("url")) {
                            // url may repeat, and each occurrence adds to urls.
                            entry.urls.add(val);
                        } else if (nodeName.equals("is_market")) {
                            // Only the exact texts "1" and "true" give true.
                            entry.isMarket = (val.compareTo("1") == 0 || val.compareTo("true") == 0);
                        } else if (nodeName.equals("version")) {
                            entry.version = val;
                        } else if (nodeName.equals("is_kill")) {
                            entry.kill = (val.compareTo("1") == 0 || val.compareTo("true") == 0);
                        } else if (nodeName.equals("attr")) {
                            entry.attributes = val;
                        } else if (nodeName.equals("category")) {
                            int category;

                            if (val.equals("business")) {
                                category = 1;
                            } else if (val.equals("communication")) {
                                category = 2;
                            } else if (val.equals("education")) {
                                category = 3;
                            } else if (val.equals("entertainment")) {
                                category = 4;
                            } else if (val.equals("finance")) {
                                category = 5;
                            } else if (val.equals("games")) {
                                category = 6;
                            } else if (val.equals("health_fitness")) {
                                category = 7;
                            } else if (val.equals("media_video")) {
                                category = 8;
                            } else if (val.equals("medical")) {
                                category = 9;
                            } else if (val.equals("news_magazines")) {
                                category = 10;
                            } else if (val.equals("photography")) {
                                category = 11;
                            } else if (val.equals("productivity")) {
                                category = 12;
                            } else if (val.equals("shopping")) {
                                category = 13;
                            } else if (val.equals("social")) {
                                category = 14;
                            } else if (val.equals("sports")) {
                                category = 15;
                            } else if (val.equals("tools")) {
                                category = 16;
                            } else {
                                // Unknown names become 0, not the -1 that means no category, so
                                // storeAppList later sends them to its default branch.
                                Log2.debug("parseCategory unknown category " + val);
                                category = 0;
                            }

                            entry.category = category;
                        } else if (nodeName.equals("category_custom")) {
                            entry.customCategory = val;
                        }
                    }
                }
                ret.add(entry);

                entry = new AppEntry(this);
            }
        }

        return ret;
    }

    public final boolean isPolicyActive() {
        return policyActive;
    }

    /**
     * Returns null rather than an empty enumeration when the map has not been created yet.
     */
    private static Enumeration toEnumeration(final AppMap map) {
        return (map != null) ? map.elements() : null;
    }

    /**
     * Counts 0 for a map not yet created.
     */
    private static int sizeOf(final AppMap map) {
        return (map != null) ? map.size() : 0;
    }

    public final synchronized Enumeration getBlackList() {
        return toEnumeration(blacklist);
    }

    public final synchronized Enumeration getBlackListPending() {
        return toEnumeration(blacklistPending);
    }

    public final synchronized Enumeration getWhiteList() {
        return toEnumeration(whitelist);
    }

    public final synchronized Enumeration getWhiteListPending() {
        return toEnumeration(whitelistPending);
    }

    public final synchronized Enumeration getPendingInstall() {
        return toEnumeration(pendingInstall);
    }

    public final synchronized Enumeration getPendingRemoval() {
        return toEnumeration(pendingRemoval);
    }

    private synchronized Enumeration getRecommendedList() {
        return toEnumeration(recommendedList);
    }

    /**
     * Counts only entries without kill, matching getBlacklistItems.
     */
    public final synchronized int getBlacklistCount() {
        int i = 0;
        if (blacklist != null) {
            AppEntry entry;
            for (Enumeration enu = blacklist.elements(); enu.hasMoreElements();) {
                entry = (AppEntry) enu.nextElement();
                i += entry.kill ? 0 : 1;
            }
        }
        return i;
    }

    public final synchronized int getPendingInstallCount() {
        return sizeOf(pendingInstall);
    }

    public final synchronized int getWhitelistCount() {
        return sizeOf(whitelist);
    }

    public final synchronized Vector getBlacklistItems() {
        // Refreshes and prunes first, so the items reflect the apps installed now; removed apps
        // are reported to the host along the way.
        if (checkApps()) {
            policyHost.refreshApps();
        }
        checkBlackList(false);
        notifyBlackList();

        Vector ret = new Vector();
        Enumeration list = getBlackList();
        if (list != null) {
            AppEntry entry;
            while (list.hasMoreElements()) {
                entry = (AppEntry) list.nextElement();
                if (!entry.kill) {
                    ret.addElement(new BlacklistItem(this, entry.name, entry));
                }
            }
        }
        return ret;
    }

    public final synchronized Vector getWhitelistItems() {
        return listApps(false);
    }

    public final synchronized Vector getRecommendedItems() {
        return listApps(true);
    }

    /**
     * Capacity is one more than the two list sizes; an id in both lists appears once, mapped to
     * itself.
     */
    public final synchronized AppMap getRequiredAppIds() {
        int size = 1;
        if (exclusiveList != null) {
            size += exclusiveList.size();
        }
        if (recommendedList != null) {
            size += recommendedList.size();
        }

        AppMap map = new AppMap(size);

        AppEntry entry;
        if (exclusiveList != null) {
            for (Enumeration each = exclusiveList.elements(); each.hasMoreElements();) {
                entry = (AppEntry) each.nextElement();
                map.put(entry.id, entry.id);
            }
        }
        if (recommendedList != null) {
            for (Enumeration each = recommendedList.elements(); each.hasMoreElements();) {
                entry = (AppEntry) each.nextElement();
                map.put(entry.id, entry.id);
            }
        }
        return map;
    }

    /**
     * Returns null for an id not in knownApps or for an entry with no name.
     */
    public final String getAppName(String id) {
        String name = null;

        AppEntry found = (AppEntry) knownApps.get(id);
        if (found != null) {
            name = found.name;
        }
        return name;
    }

    /**
     * isGlobal true lists the recommended apps with an installState; false lists the current
     * whitelist. Both refresh knownApps and the required sets first.
     */
    private Vector listApps(boolean isGlobal) {
        // Capability 2; without it, market entries are left out of the recommended items.
        boolean marketsAllowed = (swManager.getCapabilities() & 2) != 0;
        Enumeration list = null;
        Vector ret = new Vector();
        AppEntry entry;

        if (checkApps()) {
            policyHost.refreshApps();
        }
        checkRequiredList(false);
        notifyWhiteList();

        if (isGlobal) {
            list = getRecommendedList();
        } else {
            list = getWhiteList();
        }
        if (list != null) {
            AppEntry known;

            for (Enumeration enu = list; enu.hasMoreElements();) {
                entry = (AppEntry) enu.nextElement();
                if (isGlobal) {
                    if (entry.isMarket && !marketsAllowed) {
                        continue; // market app while market access is not allowed
                    }
                    if (knownApps.containsKey(entry.id)) {
                        known = (AppEntry) knownApps.get(entry.id);

                        // installState is 0 when not installed, 1 when installed at the listed
                        // version or newer or when a version is unknown, and 2 when installed but
                        // older. Example: installed 3.0 against listed 3.0.1 compares as -1,
                        // giving 2.
                        if (entry.version == null || known.version == null) {
                            entry.installState = 1;
                        } else {
                            entry.installState = (compareVersions(known.version, entry.version) >= 0) ? 1 : 2;
                        }
                    } else {
                        entry.installState = 0;
                    }

                    //global application list
                    ret.addElement(new RecommendedItem(this, entry.name, entry));
                } else {
                    ret.addElement(new WhitelistItem(this, entry.name, entry));
                }
            }
        }

        return ret;
    }

    /**
     * Splits on every character of sep and drops empty tokens; for example, "1..2." with "." gives
     * {"1","2"}.
     */
    private static String[] split(String str, String sep) {
        StringBuffer token = new StringBuffer();
        Vector tokens = new Vector();
        String[] array;
        char chars[];

        chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (sep.indexOf(chars[i]) != -1) {
                if (token.length() > 0) {
                    tokens.addElement(token.toString());
                    token.setLength(0);
                }
            } else {
                token.append(chars[i]);
            }
        }
        if (token.length() > 0) {
            tokens.addElement(token.toString());
        }

        array = new String[tokens.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = (String) tokens.elementAt(i);
        }

        return array;
    }


    //version compare
    private static int compareVersions(String version1, String version2) {

        // The sign gives the order, positive when version1 is newer. Numeric levels compare as
        // numbers; with equal shared levels the longer version wins, so "1.2.1" vs "1.2" gives 1,
        // "1.0" vs "1" gives 1, and "1.2" vs "1.2.1" gives -1.
        int vDiff = 0;


        if (version1 == null || version2 == null) {
            return 0; // a missing version compares as equal
        } else if (version1.equals(version2)) {
            vDiff = 0;
        } else {
            String[] levels1 = split(version1, ".");
            String[] levels2 = split(version2, ".");

            for (int i = 0; i < levels1.length; i++) {
                if (levels2.length <= i) {
                    vDiff = 1;
                    break;
                } else {
                    try {
                        // If either level is not an integer, both are compared as text with
                        // compareToIgnoreCase, whose result can be any nonzero value; "2b" vs "2a"
                        // gives 1, and "10" vs "9a" is negative.
                        int curLev1 = Integer.parseInt(levels1[i]);
                        int curLev2 = Integer.parseInt(levels2[i]);

                        if (curLev1 > curLev2) {
                            vDiff = 1;
                            break;
                        } else if (curLev1 < curLev2) {
                            vDiff = -1;
                            break;
                        } // else equal version levels compare next level

                    } catch (Exception e) {
                        int stringCompareDifference = levels1[i].compareToIgnoreCase(levels2[i]);
                        if (stringCompareDifference != 0) // use string comparing
                        {
                            vDiff = stringCompareDifference;    // if not equal
                            break;
                        }

                    }
                }
            }

            if (vDiff == 0) {
                if (levels1.length < levels2.length) {
                    vDiff = -1;
                }
            }
        }

        return vDiff;
    }

    /**
     * A path inside storage built from the hash of the first url, so one url always maps to one
     * file; checkRequiredList reuses it for the installed app. It needs at least one url, and a
     * negative hash keeps its minus sign in the name.
     */
    private String getTempApkPath(AppEntry app) {
        return storage.getFilePath("temp" + app.urls.iterator().next().hashCode() + ".apk");
    }

    /**
     * Localized label for ids 1 to 16; null for any other id, including 0 and -1.
     */
    public static String categoryIdToString(int category) {
        String str = null;

        switch (category) {
            case 1:
                str = LanguageStrings.getInstance().business;
                break;
            case 2:
                str = LanguageStrings.getInstance().communication;
                break;
            case 3:
                str = LanguageStrings.getInstance().education;
                break;
            case 4:
                str = LanguageStrings.getInstance().entertainment;
                break;
            case 5:
                str = LanguageStrings.getInstance().finance;
                break;
            case 6:
                str = LanguageStrings.getInstance().games;
                break;
            case 7:
                str = LanguageStrings.getInstance().healthFitness;
                break;
            case 8:
                str = LanguageStrings.getInstance().mediaVideo;
                break;
            case 9:
                str = LanguageStrings.getInstance().medical;
                break;
            case 10:
                str = LanguageStrings.getInstance().magazines;
                break;
            case 11:
                str = LanguageStrings.getInstance().photography;
                break;
            case 12:
                str = LanguageStrings.getInstance().productivity;
                break;
            case 13:
                str = LanguageStrings.getInstance().shopping;
                break;
            case 14:
                str = LanguageStrings.getInstance().social;
                break;
            case 15:
                str = LanguageStrings.getInstance().sports;
                break;
            case 16:
                str = LanguageStrings.getInstance().tools;
                break;
            default:
                Log2.debug("categoryIDToStr unknown categoryID " + category);
                str = null;
                break;
        }

        return str;
    }

    @Override
    public final void onProximityEvent(ProximityEvent event) {
    }

    @Override
    public final void setProximityEnabled(boolean proximity) {
        proximityEnabled = proximity;
    }

    public final int getBlacklistInterval() {
        return blacklistInterval;
    }

    
    /**
     * Stores the value even if it is 0 or negative; storage failures are logged and the new
     * interval still applies. policyActive becomes false only when both intervals are 0 or less.
     */
    public final void setBlacklistInterval(int blacklistInterval) {
        this.blacklistInterval = blacklistInterval;
        try {
            storage.storeValue("BLACKLIST_INTERVAL_STORAGE", String.valueOf(this.blacklistInterval));
        } catch (AppException e) {
            Log2.warn("m_storage.storeValue", e);
        }
        if(this.blacklistInterval > 0){
            policyActive = true;
        } else if(whitelistInterval <= 0){
            policyActive = false;
        }
    }

    
    public final int getBlacklistMessageInterval() {
        return blacklistMessageInterval;
    }

    
    /**
     * Not part of policyActive; stored the same way.
     */
    public final void setBlacklistMessageInterval(int blacklistMessageInterval) {
        this.blacklistMessageInterval = blacklistMessageInterval;
        try {
            storage.storeValue("BLACKLIST_MESSAGE_INTERVAL_STORAGE", String.valueOf(this.blacklistMessageInterval));
        } catch (AppException e) {
            Log2.warn("m_storage.storeValue", e);
        }
    }

    
    public final int getWhitelistInterval() {
        return whitelistInterval;
    }

    /**
     * @return whiteListMessageInterval
     */
    
    public final int getWhitelistMessageInterval() {
        return whitelistMessageInterval;
    }

    /**
     * sets and stores the whitelist checking interval
     *
     * @param interval
     */
    
    public final void setWhitelistInterval(int interval) {
        // Mirrors setBlacklistInterval; for example, setting 0 here while blacklistInterval is
        // 30000 leaves the policy active.
        this.whitelistInterval = interval;
        try {
            storage.storeValue("WHITELIST_INTERVAL_STORAGE", String.valueOf(this.whitelistInterval));
        } catch (AppException e) {
            Log2.warn("m_storage.storeValue", e);
        }
        if(this.whitelistInterval > 0){
            policyActive = true;
        } else if(blacklistInterval <= 0){
            policyActive = false;
        }
    }

    
    public final void setWhitelistMessageInterval(int whitelistMessageInterval) {
        this.whitelistMessageInterval = whitelistMessageInterval;
        try {
            storage.storeValue("WHITELIST_MESSAGE_INTERVAL_STORAGE", String.valueOf(this.whitelistMessageInterval));
        } catch (AppException e) {
            Log2.warn("m_storage.storeValue", e);
        }
    }


    /**
     * uninstalls apps that are not in the list and clears user data; requires silent mode
     * @param list, cannot be null
     */
    public final void wipePrivateApps(AppList list) throws AppException {
        // Every app is tried; ids that failed are collected into one comma-separated message
        // thrown at the end, such as "a, b" when two uninstalls fail.
        if(!silentMode){
            throw new AppException("wipePrivateApps silent install not supported");
        } else {
            AppEntry app;

            String failedList = null;

            AppMap requiredApps = new AppMap(list.size());
            for(AppIterator iter = list.iterator(); iter.hasNext();){
                app = (AppEntry)iter.next();
                requiredApps.put(app.id, app);
            }

            for(Enumeration each = knownApps.elements(); each.hasMoreElements();){
                app = (AppEntry)each.nextElement();
                // Apps with 'S' in their attributes, listed apps, published market apps and
                // recommended apps are kept; the rest are uninstalled with an empty message.
                if(app.attributes != null && app.attributes.indexOf('S') != -1){
                    continue;
                } else{
                    if(requiredApps.containsKey(app.id)){
                        continue;//app is marked as correct
                    } else{
                        if(app.isPublishedMarketApp()){
                            //do nothing
                        } else if(recommendedList != null && recommendedList.containsKey(app.id)){
                            //recommended apps are not uninstalled
                        } else{
                            try {
                                swManager.unInstall(app, "");
                            } catch (Exception e) {
                                Log2.error("wipePrivateApps uninstall "+app.id, e);
                                if(failedList != null){
                                    failedList+=", "+app.id;
                                } else{
                                    failedList = app.id;
                                }
                            }
                        }
                    }
                }
            }

            // With capability 0x20, listed apps that are neither system nor published market apps
            // have their data cleared, whether or not knownApps holds them; recommended apps are
            // cleared only when installed. A false result counts as a failure.
            if((swManager.getCapabilities() & 0x20) != 0){
                for(AppIterator iter = list.iterator(); iter.hasNext();){
                    app = (AppEntry)iter.next();

                    try {
                        if(!app.isSystemApp() && !app.isPublishedMarketApp()){
                            if(!swManager.clearUserData(app)){
                                throw new AppException("clearUserData failed");
                            }
                        }
                    } catch (Exception e) {
                        Log2.error("wipePrivateApps clear user data"+app.id, e);
                        if(failedList != null){
                            failedList+=", "+app.id;
                        } else{
                            failedList = app.id;
                        }
                    }
                }

                if(recommendedList != null){
                    for(Enumeration each = recommendedList.elements(); each.hasMoreElements();){
                        app = (AppEntry)each.nextElement();
                        try {
                            if(knownApps.containsKey(app.id)){
                                if(!app.isSystemApp() && !app.isPublishedMarketApp()){
                                    if(!swManager.clearUserData(app)){
                                        throw new AppException("clearUserData failed");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log2.error("wipePrivateApps clear user data"+app.id, e);
                            if(failedList != null){
                                failedList+=", "+app.id;
                            } else{
                                failedList = app.id;
                            }
                        }
                    }
                }

            }
            if(failedList != null){
                throw new AppException(failedList);
            }
        }
    }
    /**
     * Installs one app now, at the user's request (list screens): from the market for market apps,
     * otherwise from its urls through the temporary apk. Errors are logged.
     */
    final void installNow(AppEntry app) {
        // Unlike installApps, this ignores installEnabled and installDisabled and passes no
        // message.
        try {
            if (app.isMarket) {
                swManager.installFromMarket(app, app.urls, null);
            } else {
                swManager.install(app, app.urls, null, getTempApkPath(app));
            }
        } catch (Exception e) {
            Log2.error("install " + app.id, e);
        }
    }
    /**
     * The policy's history: blacklisted apps found removed (blackhistory.txt) and required apps
     * found installed (whitehistory.txt), as HistoryEntry items, newest first.
     */
    public final synchronized Vector getHistory() {
        Vector ret = new Vector();
        readHistory("blackhistory.txt", LanguageStrings.getInstance().blacklistStatus, ret);
        readHistory("whitehistory.txt", LanguageStrings.getInstance().requiredStatus, ret);
        // Sorted descending by d(); Collections.sort is stable, so rows with equal values keep
        // read order, with blacklist rows before whitelist rows.
        java.util.Collections.sort(ret, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return ((HistoryEntry) b).d().compareTo(((HistoryEntry) a).d());
            }
        });
        return ret;
    }

    /**
     * Whether the history already holds the row of the app's present state (kind "B": blacklisted
     * app found removed, "R": required app found installed); when not, the row is noted as written.
     * The notes are kept in storage, so a list set again (each sync, or restored after a restart)
     * writes no second row; checkApps forgets them when the app is installed again or updated.
     */
    private boolean inHistory(String kind, AppEntry app) throws AppException {
        // For example, kind "B" and id com.example.app give the key
        // B_HISTORY_STORAGE:com.example.app. The marker is written during the check itself, so the
        // caller must write the row whenever false is returned.
        String key = kind + "_HISTORY_STORAGE:" + app.id;
        if (storage.getValueForKey(key) != null) {
            return true;
        }
        storage.storeValue(key, "1");
        return false;
    }

    private void forgetHistory(String id) throws AppException {
        // Only markers that exist are written back as null.
        for (String kind : new String[] { "B", "R" }) {
            if (storage.getValueForKey(kind + "_HISTORY_STORAGE:" + id) != null) {
                storage.storeValue(kind + "_HISTORY_STORAGE:" + id, null);
            }
        }
    }

    /** Adds one HistoryEntry per "d/m/yyyy name" line of the history file; a missing file adds none. */
    private void readHistory(String fileName, String list, Vector items) {
        // Reads straight from the file system under storage.getFilesPath(), while the writers go
        // through storage.openFile.
        java.io.File file = new java.io.File(storage.getFilesPath() + fileName);
        if (!file.exists()) {
            return;
        }
        try {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(file));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    int space = line.indexOf(' ');
                    // Lines without a space, or starting with one, are skipped, and the text after
                    // the first space is the name. A date that fails to parse throws and ends
                    // reading of that file, keeping the items already added.
                    if (space > 0) {
                        Date date = new java.text.SimpleDateFormat("d/M/yyyy").parse(line.substring(0, space));
                        items.addElement(new HistoryEntry(line.substring(space + 1), date, list));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log2.error("readHistory " + fileName, e);
        }
    }
}
