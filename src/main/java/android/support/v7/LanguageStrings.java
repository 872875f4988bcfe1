/*
 * Holds the application's user-facing text in one shared object. Its public fields start with
 * built-in English strings and can be overwritten from an XML language pack. The single instance
 * is built during class initialization by the private constructor, which assigns each default, and
 * getInstance hands it out. loadLanguagePack walks the language_pack elements of a parsed DOM and
 * picks the pack whose language code matches the requested code, ignoring case. It then copies the
 * text of each recognised child element into the field that the child's tag selects in a long
 * if-else chain. Fields whose tags are absent from the chosen pack keep the value they held before
 * the call, so successive loads layer on top of each other rather than resetting to the defaults.
 */
package android.support.v7;

import com.renmeno.clientAPI.XmlTextReader;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Declared final with a private constructor, so code outside the class cannot subclass it or build
 * a second instance. All state lives in the public, non-final String fields below, which any
 * holder of the instance can read or reassign directly.
 */
public final class LanguageStrings {

    /**
     * Created eagerly when the class initializes, so getInstance never returns null and the
     * defaults are in place before any load. Nothing in the class reassigns this field, so the
     * same object is handed out for the life of the class.
     */
    private static LanguageStrings instance = new LanguageStrings();
    /**
     * Loaded from the tag login_title. Many fields take a tag built the same way, lower-case words
     * joined by underscores. Many others load from tags that look nothing like the field name, so
     * check the chain in loadLanguagePack before renaming either side.
     */
    public String loginTitle;
    public String loginButton;
    public String loginPincode;
    public String loginLdap;
    public String invalidPin;
    public String username;
    /**
     * Overwritten only by a pack child whose tag is spelled passowrd, exactly as the chain
     * compares it. A child named password matches no branch and leaves this value unchanged.
     */
    public String password;
    public String domain;
    /**
     * Loaded from the tag register_policy_ctrlr, not from a tag derived from the field name.
     */
    public String registerPolicyControl;
    public String removed;
    public String removedNoUninstall;
    public String lockTitle;
    public String lockPassword;
    public String unlockButton;
    public String changePassword;
    public String registered;
    public String confirm;
    /**
     * Loaded from the tag err_len. The sibling password errors use err_complex and err_match.
     */
    public String errLength;
    public String errComplex;
    public String errMatch;
    public String setButton;
    public String expired;
    public String explanationLength;
    public String explanationComplex;
    public String noData;
    public String appKillCondition;
    /**
     * Loaded from the tag loading1, while loadingHint below takes loading2. Swapping those two
     * tags in a pack swaps the two texts.
     */
    public String loading;
    public String loadingHint;
    public String adminDisabledTitle;
    /**
     * Loaded from admin_disabled1, and adminDisabledRetry from admin_disabled2. Only the title
     * uses a descriptive tag, admin_disabled_title.
     */
    public String adminDisabledMessage;
    public String adminDisabledRetry;
    public String downloadCompleted;
    public String smsRestore;
    public String smsDefaultTitle;
    /**
     * Loaded from sms_default_msg, while the title uses sms_default_title.
     */
    public String smsDefaultMessage;
    public String rebootTitle;
    public String rebootMessage;
    public String justNow;
    public String filtered;
    /**
     * Loaded from the tag white_status, while blacklistStatus below uses black_status.
     */
    public String requiredStatus;
    public String blacklistStatus;
    /**
     * Loaded from the bare tag recommended. The store's other strings, such as install, open and
     * the categories, use tags that start with recommended_ followed by more words.
     */
    public String enterpriseStore;
    /**
     * Loaded from the tag history. webHistory and communicatorHistory start with the same English
     * text but load from web_history and communicator_history, so a pack can word the three
     * differently.
     */
    public String history;
    public String webBrowser;
    /**
     * Loaded from the tag menu_voip, which shares no words with the field name.
     */
    public String securePhone;
    /**
     * Loaded from files_title rather than files.
     */
    public String files;
    public String about;
    /**
     * Loaded from the tag sync.
     */
    public String syncNow;
    public String quit;
    public String release;
    public String settings;
    /**
     * Loaded from msg_about. releaseMessage and quitMessage likewise use msg_release and msg_quit.
     */
    public String aboutMessage;
    public String releaseMessage;
    public String quitMessage;
    /**
     * This field and the nine after it through refresh load from tags with a btn_ prefix, such as
     * btn_yes, btn_quit and btn_refresh. The next three, search, approve and ignore, use their
     * plain names.
     */
    public String yes;
    public String no;
    public String quitButton;
    public String hide;
    public String ok;
    public String cancel;
    public String next;
    public String prev;
    public String close;
    public String refresh;
    public String search;
    public String approve;
    public String ignore;
    public String vpnTitle;
    public String vpnConnecting;
    public String vpnDisconnecting;
    /**
     * Loaded from usage_alert_str. This group, through deviceStatus, uses tags ending in _str, and
     * the word order can differ from the field name: roamingUsageAlert loads from
     * usage_alert_roam_str.
     */
    public String usageAlert;
    public String roamingUsageAlert;
    public String wifiConfiguration;
    public String vpnConfiguration;
    public String exchangeConfiguration;
    public String contactBackup;
    /**
     * Loaded from contact_sync_detail_str, while contactBackup above loads from
     * contact_sync_title_str.
     */
    public String contactSyncCount;
    public String smsBackup;
    /**
     * Loaded from sms_sync_detail_str, while smsBackup above uses sms_sync_title_str.
     */
    public String smsSyncCount;
    public String blackList;
    /**
     * Loaded from whitelist_str, not from a tag named after required.
     */
    public String required;
    public String passwordPolicy;
    public String alert;
    /**
     * Loaded from exclusive_str. The tag whitelist_str feeds the field required instead.
     */
    public String whitelistApplications;
    public String pushNotifications;
    public String serverConnection;
    /**
     * Loaded from policy_str, while passwordPolicy above loads from password_str.
     */
    public String deviceStatus;
    /**
     * Loaded from security_camera. The restriction strings through unsecureWifiProhibited all use
     * security_ tags.
     */
    public String cameraProhibited;
    public String wifiProhibited;
    public String bluetoothProhibited;
    /**
     * Loaded from security_no_wifi. It is a separate entry from unsecureWifiProhibited, which
     * loads from security_unsecure_wifi.
     */
    public String appsNoWifiProhibited;
    /**
     * Loaded from security_mic, and usbApproval from security_usb.
     */
    public String microphoneApproval;
    public String usbApproval;
    public String unsecureWifiProhibited;
    /**
     * Loaded from web_rejected_title, and urlBlocked from web_rejected.
     */
    public String siteBlocked;
    public String urlBlocked;
    public String webHistory;
    public String bookmarks;
    public String addBookmark;
    public String bookmarkAdded;
    /**
     * Loaded from web_browser_enforce. The browser strings from webHistory through allowPopup all
     * use web_ tags.
     */
    public String webBrowserEnforced;
    public String clearAll;
    public String clearCacheTitle;
    public String clearCacheMessage;
    public String allowPopup;
    /**
     * Loaded from get_exchange_title. email, exchangeUsername and exchangeError likewise use
     * get_exchange_ tags.
     */
    public String exchangeSettings;
    public String email;
    /**
     * A separate field from username, fed by get_exchange_username, so the Exchange form and the
     * login form can be labelled differently.
     */
    public String exchangeUsername;
    public String exchangeError;
    /**
     * Loaded from container_title. Every field from here through send loads from a tag starting
     * with container_.
     */
    public String secureContainer;
    public String folderNotFound;
    public String fileNotFound;
    public String containerBlocked;
    /**
     * Loaded from container_server_error, not from a tag named server_error.
     */
    public String serverError;
    public String containerError;
    public String containerLogin;
    public String wrongPassword;
    /**
     * Loaded from the tag container_sharepont_login, exactly as that spelling appears in the
     * chain.
     */
    public String sharepointLogin;
    public String setContainerPassword;
    public String openFile;
    /**
     * Loaded from container_download_new.
     */
    public String downloadLatest;
    public String openCurrent;
    public String containerComplex;
    public String containerComplexError;
    public String containerOldError;
    public String deleteAll;
    public String deleteAllConfirm;
    /**
     * Loaded from container_network_error, and unsupportedFileType from
     * container_unsupported_file.
     */
    public String networkError;
    public String unsupportedFileType;
    public String emptyField;
    /**
     * Loaded from container_messaging, and secureCommunicator from container_secure_messaging.
     */
    public String communicator;
    public String secureCommunicator;
    public String conversations;
    public String phoneBook;
    /**
     * Loaded from container_delete. deleteAll above takes container_delete_all, and the exact
     * comparison keeps the two apart.
     */
    public String delete;
    public String deleteConversationConfirm;
    /**
     * Loaded from container_secure_message_received, and messagesReceived from
     * container_message_received.
     */
    public String secureMessagesReceived;
    public String messagesReceived;
    /**
     * Loaded from container_message_send.
     */
    public String send;
    public String createGroupTitle;
    /**
     * Loaded from create_group_enter_name.
     */
    public String createGroupName;
    public String selectContacts;
    /**
     * Loaded from create_group_error_empty_name, and groupContactsRequired from
     * create_group_error_no_contacts.
     */
    public String groupNameEmpty;
    public String groupContactsRequired;
    /**
     * Loaded from lock_app_title. The message and button load from lock_app_str and lock_app_btn.
     */
    public String forbiddenApplication;
    public String forbiddenApplicationMessage;
    public String access;
    /**
     * Loaded from app_downloading. The install-progress strings through remove use app_ tags, with
     * shortened words such as app_install_ok and app_download_fail.
     */
    public String downloading;
    public String installing;
    public String installSuccess;
    public String downloadFailed;
    public String installFailed;
    /**
     * Loaded from app_removed, and remove from app_uninstall.
     */
    public String unauthorizedRemoved;
    public String remove;
    /**
     * Loaded from recommended_install, and open from recommended_open.
     */
    public String install;
    public String open;
    public String categories;
    /**
     * Loaded from recommended_categories_all. The category names after it add their own suffix to
     * that prefix.
     */
    public String allCategories;
    public String business;
    public String communication;
    public String education;
    public String entertainment;
    public String finance;
    public String games;
    /**
     * Loaded from recommended_categories_health, and mediaVideo from recommended_categories_video;
     * each tag keeps only one of the two words.
     */
    public String healthFitness;
    public String mediaVideo;
    public String medical;
    public String magazines;
    public String photography;
    public String productivity;
    public String shopping;
    public String social;
    public String sports;
    public String tools;
    /**
     * Loaded from recommended_sort. The two sort options use recommended_sort_name and
     * recommended_sort_category.
     */
    public String sort;
    public String sortByName;
    public String sortByCategory;
    /**
     * Loaded from voip_unknown_caller. Each field from here through slowNetworkMessage loads from
     * a voip_ tag.
     */
    public String unknown;
    public String callFailed;
    /**
     * Loaded from voip_calllog. The three call directions use voip_incoming, voip_outgoing and
     * voip_current.
     */
    public String callLog;
    public String incomingCall;
    public String outgoingCall;
    public String currentCall;
    /**
     * Loaded from voip_securing_title, and callSecuringMessage from voip_securing_msg.
     */
    public String callEncryption;
    public String callSecuringMessage;
    public String callPaused;
    public String callResumed;
    public String voipRegistrationFailed;
    /**
     * Loaded from voip_missed_call_title. missedCalls takes voip_missed_calls_title; the two tags
     * differ only by the letter s.
     */
    public String missedCall;
    public String missedCalls;
    public String missedCallsMessage;
    public String noNetwork;
    public String registeringTitle;
    public String registeringMessage;
    public String enableEchoCancellation;
    public String disableEchoCancellation;
    public String deleteCallLogs;
    public String deleteCallLogsConfirm;
    /**
     * Loaded from voip_echo_start, echoCalibrationResult from voip_echo_title and
     * echoCalibrationFailed from voip_echo_failed.
     */
    public String echoCalibration;
    public String echoCalibrationResult;
    public String echoCalibrationFailed;
    /**
     * Loaded from voip_echo_none, and echoDelay from voip_echo_echo.
     */
    public String noEcho;
    public String echoDelay;
    /**
     * Loaded from voip_multiple_calls.
     */
    public String multipleCallsAborted;
    public String qualityMine;
    public String qualityRemote;
    public String policyStatus;
    /**
     * Loaded from voip_policy_intact. The remote pair uses voip_policy_remote_status and
     * voip_policy_remote_intact.
     */
    public String intactPhone;
    public String remotePolicyStatus;
    public String remoteIntactPhone;
    /**
     * The three fixed replies load from voip_reject_message1 to voip_reject_message3, and the
     * custom entry from voip_reject_message_custom.
     */
    public String rejectMessage1;
    public String rejectMessage2;
    public String rejectMessage3;
    public String rejectMessageCustom;
    /**
     * Loaded from voip_slow_network_title, and slowNetworkMessage from voip_slow_network_msg.
     */
    public String slowNetwork;
    public String slowNetworkMessage;
    /**
     * Loaded from pass_policy_min_length. The policy labels through diskEncryption use
     * pass_policy_ tags such as pass_policy_history and pass_policy_lock_time.
     */
    public String minPasswordLength;
    public String passwordHistoryLength;
    public String passwordExpirationDays;
    public String maxFailedAttempts;
    public String lockTimeout;
    public String complexPassword;
    public String diskEncryption;
    /**
     * Loaded from call_2g_title. The blocked and warning texts use call_2g_block and call_2g_warn.
     */
    public String insecureCall2g;
    public String insecureCall2gBlocked;
    public String insecureCall2gWarning;
    /**
     * Loaded from invite_title. Every field from here through inviteRejected loads from an invite_
     * tag.
     */
    public String invitations;
    public String invitationError;
    /**
     * Loaded from invite_error_user. userAlreadyInvited and userDeleted use invite_error_invite
     * and invite_error_deleted.
     */
    public String userAlreadyExists;
    public String userAlreadyInvited;
    public String userDeleted;
    public String approveInvite;
    public String approveInviteMessage;
    public String sendInvite;
    /**
     * Loaded from invite_send_placeholder.
     */
    public String inviteMessage;
    public String incomingInvite;
    /**
     * Loaded from invite_notification_approve, and inviteRejected from invite_notification_reject.
     */
    public String inviteAccepted;
    public String inviteRejected;
    public String calls;
    public String messages;
    /**
     * Loaded from the tag communicator_favorits, exactly as spelled in the chain.
     */
    public String favorites;
    public String communicatorHistory;
    /**
     * Loaded from communicator_delete_all_message.
     */
    public String deleteAllMessages;
    /**
     * The three how-to strings load from communicator_howto_title, communicator_howto_msg and
     * communicator_howto_menu.
     */
    public String howToUse;
    public String howToMessage;
    public String showHowTo;
    public String selectAction;
    public String localSecured;
    public String remoteSecured;
    public String remoteVerified;
    /**
     * Loaded from communicator_local_finger, and remoteFingerprint from
     * communicator_remote_finger.
     */
    public String localFingerprint;
    public String remoteFingerprint;
    /**
     * Loaded from dmonitor_apps_title. Each field from here through deviceIssuesMessage loads from
     * a dmonitor_ tag.
     */
    public String applications;
    public String systemServices;
    public String kernelModules;
    /**
     * Loaded from dmonitor_kernel_title, and deviceKernel from dmonitor_kernel_msg.
     */
    public String kernel;
    public String deviceKernel;
    /**
     * Loaded from dmonitor_wifi_title, and problematicWifi from dmonitor_wifi_immediate.
     */
    public String wifi;
    public String problematicWifi;
    public String cellularNetwork;
    /**
     * Loaded from dmonitor_cell_cid, and cellLocationAreaCode from dmonitor_cell_lac.
     */
    public String cellId;
    public String cellLocationAreaCode;
    public String problematicCellular;
    /**
     * Loaded from dmonitor_immediate_title, deviceMonitorAlert from dmonitor_title and
     * deviceIssuesMessage from dmonitor_msg.
     */
    public String deviceMonitorImmediateAlert;
    public String deviceMonitorAlert;
    public String deviceIssuesMessage;
    /**
     * Loaded from notif_title. registeredStatus and connectedStatus use notif_registered and
     * notif_connected.
     */
    public String pushNotificationsStatus;
    public String registeredStatus;
    public String connectedStatus;
    /**
     * Loaded from fota_title. Each field from here through updateInstallFailed loads from a fota_
     * tag.
     */
    public String osUpdate;
    public String osUpdateAvailable;
    public String osUpdateImmediate;
    /**
     * Loaded from fota_update_available_by, while osUpdateImmediate takes
     * fota_update_available_now.
     */
    public String osUpdateDeadline;
    public String releaseNotes;
    /**
     * Loaded from fota_will_install. batteryLow and insufficientDisk use fota_battery and
     * fota_disk.
     */
    public String updateInstallIn;
    public String batteryLow;
    public String insufficientDisk;
    public String updateInstallFailed;
    /**
     * Loaded from av_title. Each field from here to the last field loads from an av_ tag.
     */
    public String antiVirus;
    public String scan;
    public String lastScan;
    public String update;
    public String lastUpdate;
    public String deepScan;
    public String virus;
    /**
     * Loaded from av_ignored. ignoredStatus starts with the same English text but loads from
     * av_status_ignore.
     */
    public String ignored;
    public String poweredBy;
    public String internalVerificationError;
    public String antiVirusNeverUpdated;
    public String antiVirusOutdated;
    /**
     * Loaded from av_updating, while updateResult loads from av_updating_title.
     */
    public String updating;
    public String updateResult;
    /**
     * Loaded from av_update_ok, and alreadyUpToDate from av_update_uptodate.
     */
    public String updateSuccess;
    public String alreadyUpToDate;
    public String updateWifiRequired;
    public String scanning;
    /**
     * Loaded from av_scan_title. noVirusFound takes av_scan_ok and virusDetected takes
     * av_scan_fail.
     */
    public String scanResult;
    public String noVirusFound;
    public String virusDetected;
    public String handleVirusPrompt;
    /**
     * Loaded from av_policy_update.
     */
    public String antiVirusUpToDate;
    public String applicationIsVirus;
    public String cleaned;
    public String detected;
    public String ignoredStatus;
    public String uninstallVirus;
    public String handleVirus;
    public String virusRemoved;
    public String clickToUpdate;
    /**
     * Loaded from av_detected. virusDetected has the same English default but loads from
     * av_scan_fail, so the two can be translated apart.
     */
    public String virusDetectedAlert;

	/**
	 * Called only from the static field initializer, and it only assigns string literals, so it
	 * cannot throw and every default exists before any code can reach the instance.
	 */
	private LanguageStrings() {
		
		/**
		 *  Default values of the fields,
		 *  kept unless a loaded language pack overrides them
		*/

		loginTitle = "Login";
		// Same English text as loginTitle but a separate field fed by login_button, so a pack can
		// word the button and the title differently.
		loginButton = "Login";
		loginPincode = "Enter Pin Code";
		loginLdap = "Active Directory Login";
		invalidPin = "Invalid PIN code";
		username = "Username";
		password = "Password";
		domain = "Domain";
		registerPolicyControl = "Register for password policy control";
		// Carries an uninstall request. removedNoUninstall, on the next line, holds the same
		// opening without it under its own tag.
		removed = "Device deleted from server, Please uninstall";
        removedNoUninstall = "Device deleted from server";
		lockTitle = "Lock Screen";
		lockPassword = "Enter Password:";
		unlockButton = "UnLock";
		changePassword = "You were requested by your administrator to change password";
		registered = "Device registered successfully";
		confirm = "Confirm";
		// Ends at "at least" with no number and no trailing space; the required length is not part
		// of this string.
		errLength = "Password length should be at least";
		errComplex = "Password must include letters and numbers";
		errMatch = "Passwords do not match";
		setButton = "Set";
		expired = "Password Expired";
		// Ends with a colon and no value; only the label is stored.
		explanationLength = "Minimum length:";
		explanationComplex = "Letters and Numbers";
		noData = "No Data";
		appKillCondition = "This app is not allowed to run at this point";
		loading = "Loading";
		loadingHint = "Click outside to cancel";
        adminDisabledTitle = "Device Administrator";
        // Both pieces are string literals, so Java joins them at compile time into one constant.
        // The leading space on the second piece is what separates the two sentences.
        adminDisabledMessage = "You are not allowed to disable the Device Administrator." +
                " A notification has been sent to your system administrator.";
        adminDisabledRetry = "Click OK to register the Device Administrator again";
        downloadCompleted = "Download Completed";
        // Three literal pieces joined at compile time into one constant. Each continuation starts
        // with a space so the sentences do not run together.
        smsRestore = "In order to complete restoring SMS messages to this device" +
                " you must temporarily approve this application to be the default SMS application." +
                " Once the process is complete, you will be prompted to restore your default SMS application";
        smsDefaultTitle = "Default SMS application";
        smsDefaultMessage = "This application remained the default SMS application but is not an actual SMS application." +
                " Click OK and launch your favorit SMS application to make it the default application";
        rebootTitle = "Device Reboot";
        // Ends with "in" and no count or trailing space; only this fragment is stored.
        rebootMessage = "Reboot in";
        justNow = "Just now";
        // Unlike its neighbours, this default is a marker wrapped in hash signs rather than a
        // sentence. The filtered tag can still replace it.
        filtered = "#REMOVED#";
        requiredStatus = "Required Status";
        blacklistStatus = "Blacklist Status";
        enterpriseStore = "Enterprise Store";
        history = "History";
        webBrowser = "Web Browser";
        securePhone = "Secure Phone";
        files = "Files";
        about = "About";
        syncNow = "Sync Now";
        quit = "Quit";
        release = "Release";
        settings = "Settings";
        // The trailing space after "Version" is part of the stored text; no version number is
        // included here.
        aboutMessage = "Examplesoft Mobile Device Management. Version ";
        releaseMessage = "Releasing will remove admin rights of this application. Are you sure?";
        quitMessage = "Are you sure you want to stop the application?";
        yes = "Yes";
        no = "No";
        // Same English text as quit but loaded from btn_quit, while quit takes the plain quit tag.
        quitButton = "Quit";
        hide = "Hide";
        ok = "OK";
        cancel = "Cancel";
        next = "Next";
        prev = "Prev";
        close = "Close";
        refresh = "Refresh";
        search = "Search";
        approve = "Approve";
        ignore = "Ignore";
        vpnTitle = "VPN Login";
        vpnConnecting = "Connecting";
        vpnDisconnecting = "Disconnecting";
        usageAlert = "Usage Alert";
        roamingUsageAlert = "Roaming Usage Alert";
        wifiConfiguration = "Wifi Configuration";
        vpnConfiguration = "VPN Configuration";
        exchangeConfiguration = "Exchange Configuration";
        contactBackup = "Contact Backup";
        // Ends with a colon and carries no count; smsSyncCount below has the same shape.
        contactSyncCount = "Number of contacts synchronized:";
        smsBackup = "SMS backup";
        smsSyncCount = "Number of SMS messages synchronized:";
        blackList = "BlackList";
        required = "Required";
        passwordPolicy = "Password Policy";
        alert = "Alert";
        whitelistApplications = "Whitelist Applications";
        pushNotifications = "Push Notifications";
        serverConnection = "Server Connection";
        deviceStatus = "Device Status";

        // Security policy restrictions
        cameraProhibited = "Your corporate security policy prohibits the use of the Camera";
        wifiProhibited = "Your corporate security policy prohibits the use of WiFi";
        bluetoothProhibited = "Your corporate security policy prohibits the use of Bluetooth";
        appsNoWifiProhibited = "Your corporate security policy prohibits the use of applications when not connected to a WiFi network";
        microphoneApproval = "Approve the application's access to the microphone";
        usbApproval = "Approve the USB connection";
        unsecureWifiProhibited = "Your corporate policy prohibits connections to unsecured WiFi";

        // Content Filtering
        siteBlocked = "Site is Blocked";
        urlBlocked = "Your corporate security policy prohibits you from accessing this URL";

		// Same text as history but loaded from web_history, so the browser's history label can be
		// translated on its own.
		webHistory = "History";
		bookmarks = "Bookmarks";
		addBookmark = "Add Bookmark";
		bookmarkAdded = "Bookmark Added";
		webBrowserEnforced = "Due to corporate policy you can only use the web browser inside the MDM application";
		clearAll = "Clear all";
		clearCacheTitle = "Clear cache";
		clearCacheMessage = "Are you sure you want to clear the web browser's cache?";
		allowPopup = "Allow popup";

		exchangeSettings = "Exchange Settings";
		email = "Email";
		// Same text as username but loaded from get_exchange_username.
		exchangeUsername = "Username";
		exchangeError = "Failed to add account. Please make sure the information provided is correct";

		secureContainer = "Secure Container";
		folderNotFound = "Folder not found";
		fileNotFound = "File not found";
		containerBlocked = "Device blocked from accessing the container";
		serverError = "Server Error";
		containerError = "Container Error";
		containerLogin = "Container Login";
		wrongPassword = "Wrong Password";
		sharepointLogin = "Enter your Sharepoint Credentials";
		setContainerPassword = "Set new container password";
		openFile = "Open File:";
		downloadLatest = "Download latest version";
		openCurrent = "Open current";
        // Describes a complexity rule as text only; nothing in this class checks passwords against
        // it.
        containerComplex = "Password must include at least two capital letters or special characters";
        containerComplexError = "Password does not meet complexity requirements";
        containerOldError = "Cannot use old password";
        deleteAll = "Delete All";
        deleteAllConfirm = "Are you sure you want to delete all stored files?";
        networkError = "Network error";
        unsupportedFileType = "Unsupported file type";
        emptyField = "Empty field";

        communicator = "Communicator";
        secureCommunicator = "Secure Communicator";
        conversations = "Conversations";
        phoneBook = "PhoneBook";
        delete = "Delete";
        deleteConversationConfirm = "Are you sure you want to delete current conversation?";
        // The @@1@@ marker is stored as is, and nothing in this class substitutes it.
        // messagesReceived on the next line has the same marker, and loaded translations replace
        // the whole string, marker included.
        secureMessagesReceived = "@@1@@ Secured messages received";
        messagesReceived = "@@1@@ Messages received";
        send = "Send";

        createGroupTitle = "Create Group";
        createGroupName = "Enter a name for the group";
        selectContacts = "Select contacts";
        groupNameEmpty = "Group name must not be empty";
        // The count of contacts appears only inside this text; this class enforces no such
        // minimum.
        groupContactsRequired = "Must select at least 2 contacts to create a group";

        forbiddenApplication = "Forbidden Application";
        forbiddenApplicationMessage = "You are not authorised to access this application. Click the Home or Back button to exit";
        access = "Access";

        downloading = "Downloading";
        installing = "Installing";
        installSuccess = "Successfully installed";
        downloadFailed = "Download failed";
        installFailed = "Installation failed";
        unauthorizedRemoved = "Unauthorized application removed";
        remove = "Remove";
        install = "Install";
        open = "Open";
        categories = "Categories";
        allCategories = "All";
        business = "Business";
        communication = "Communication";
        education = "Education";
        entertainment = "Entertainment";
        finance = "Finance";
        games = "Games";
        healthFitness = "Health & Fitness";
        mediaVideo = "Media & Video";
        medical = "Medical";
        magazines = "Magazines";
        photography = "Photography";
        productivity = "Productivity";
        shopping = "Shopping";
        social = "Social";
        sports = "Sports";
        tools = "Tools";
        sort = "Sort";
        sortByName = "Sort by Name";
        sortByCategory = "Sort by Category";

        unknown = "Unknown";
        callFailed = "Call failed";
        callLog = "Call Log";
        incomingCall = "Incoming Call";
        outgoingCall = "Outgoing Call";
        currentCall = "Current Call";
        callEncryption = "Call Encryption";
        callSecuringMessage = "Please hold while a secured voice conversation is established";
        callPaused = "Call Paused";
        callResumed = "Call Resumed";
        voipRegistrationFailed = "Fail to connect to voice server. Please try again later";
        missedCall = "Missed call";
        missedCalls = "Missed calls";
        // Starts in lower case and names no number, unlike missedCalls, whose text is capitalised.
        missedCallsMessage = "missed calls";
        noNetwork = "No internet connectivity. Please try again when you are reconnected";
        registeringTitle = "Registering with voice server";
        registeringMessage = "Please hold while registering with the voice server";
        enableEchoCancellation = "Enable Echo cancellation";
        disableEchoCancellation = "Disable Echo cancellation";
        deleteCallLogs = "Delete Call Logs";
        deleteCallLogsConfirm = "Are you sure you want to delete all the call logs?";
        echoCalibration = "Echo canceller calibration";
        echoCalibrationResult = "Echo calibration result";
        echoCalibrationFailed = "Failed to performe echo calibration";
        noEcho = "No echo";
        echoDelay = "Echo delay";
        multipleCallsAborted = "Secure call aborted due to incoming phone call";
        // This and qualityRemote are single lower-case words rather than titles.
        qualityMine = "mine";
        qualityRemote = "remote";
        policyStatus = "Policy status";
        intactPhone = "Intact Phone";
        remotePolicyStatus = "Remote policy status";
        remoteIntactPhone = "Remote Intact Phone";
        // The three canned replies are full sentences; rejectMessageCustom holds only the
        // custom-entry label.
        rejectMessage1 = "Sorry, I can't talk right now";
        rejectMessage2 = "I'm in a meeting";
        rejectMessage3 = "Can I call you later?";
        rejectMessageCustom = "Custom...";
        slowNetwork = "Slow Network";
        slowNetworkMessage = "The network you are currently connected to is too slow to allow a usable conversation." +
                " Please try later or use messaging instead";

        minPasswordLength = "Minimum password length";
        passwordHistoryLength = "History length";
        passwordExpirationDays = "How many days between changing passwords";
        maxFailedAttempts = "Number of failed attempts before wiping the devic";
        // The unit seconds is named only inside the label text.
        lockTimeout = "How long before the device locks (seconds)";
        complexPassword = "Complex";
        diskEncryption = "Disk Encryption";

        insecureCall2g = "Insecure 2G phone call";
        insecureCall2gBlocked = "Your corporate security policy prohibits making unsecure phone calls over a 2G network";
        insecureCall2gWarning = "You are performing an insecure phone call over a 2G network";

        invitations = "Invitations";
        invitationError = "Invitation error";
        userAlreadyExists = "User already exists, no need to invite";
        userAlreadyInvited = "User already invited, cannot invite again";
        userDeleted = "User deleted from the system";
        approveInvite = "Approve invite";
        // Ends with "from" and no name or trailing space; incomingInvite below has the same shape.
        approveInviteMessage = "Please approve an invite from";
        sendInvite = "Send Invite";
        inviteMessage = "Hi, I'd like to add you as a contact.";
        incomingInvite = "Incoming contact invitation from";
        // This and inviteRejected start in lower case with no subject, so each reads as the tail
        // of a sentence.
        inviteAccepted = "accepted your invitation";
        inviteRejected = "rejected your invitation";

        calls = "Calls";
        messages = "Messages";
        favorites = "Favorits";
        communicatorHistory = "History";
        deleteAllMessages = "Are you sure you want to delete the entire communications history?";
        howToUse = "How to use";
        // Two literal pieces joined at compile time; the leading space on the second keeps the
        // sentences apart.
        howToMessage = "Long click on the contact you wish to communicate with." +
                " Swipe left and release to call. Swipe right and release to chat";
        showHowTo = "Show how-to";
        selectAction = "Select Action";
        localSecured = "Local Secured";
        remoteSecured = "Remote Secured";
        remoteVerified = "Remote Verified";
        localFingerprint = "Local Fingerprint";
        remoteFingerprint = "Remote Fingerprint";

        applications = "Applications";
        systemServices = "System Services";
        kernelModules = "Kernel Modules";
        kernel = "Kernel";
        deviceKernel = "Device Kernel";
        wifi = "WiFi";
        problematicWifi = "You are currently connected to a problematic WiFi network";
        cellularNetwork = "Cellular Network";
        cellId = "Cell ID";
        cellLocationAreaCode = "Cell Location Area Code";
        problematicCellular = "You are currently connected to a problematic Cellular network";
        deviceMonitorImmediateAlert = "Device Monitor Immediate Alert";
        deviceMonitorAlert = "Device Monitor Alert";
        deviceIssuesMessage = "The system detected the following device issues";
        pushNotificationsStatus = "Push Notifications Status";
        registeredStatus = "Registered";
        connectedStatus = "Connected";

        osUpdate = "Operating System Update";
        osUpdateAvailable = "An operating system update is available for installation";
        osUpdateImmediate = "You must install the update immediately";
        // Ends with "by" and no date or trailing space; updateInstallIn on the next line but one
        // ends the same way with "in".
        osUpdateDeadline = "You must install the update by";
        releaseNotes = "Release Notes";
        updateInstallIn = "Update will install in";
        batteryLow = "Battery level too low for the process. Please connect to a charger";
        insufficientDisk = "Insufficient disk space to download the update";
        updateInstallFailed = "Failed to install the update";

        antiVirus = "AntiVirus";
        scan = "Scan";
        lastScan = "Last Scan";
        update = "Update";
        lastUpdate = "Last Update";
        deepScan = "Deep Scan";
        virus = "Virus";
        ignored = "Ignored";
        // Ends with a colon and holds no name; only the label is stored.
        poweredBy = "Powered by:";
        internalVerificationError = "Internal verification error";
        antiVirusNeverUpdated = "AntiVirus definitions never updated";
        antiVirusOutdated = "AntiVirus definitions out of date";
        updating = "Updating";
        updateResult = "Update Result";
        updateSuccess = "Update completed successfully";
        alreadyUpToDate = "Already up to date";
        updateWifiRequired = "WiFi connection is required for updating";
        scanning = "Scanning";
        scanResult = "Scan Result";
        noVirusFound = "No virus found";
        virusDetected = "Virus detected";
        handleVirusPrompt = "Select how to handle the virus";
        antiVirusUpToDate = "AntiVirus Definition up to date";
        applicationIsVirus = "This application is a virus";
        cleaned = "Cleaned";
        detected = "Detected";
        // Same text as ignored but a separate field under av_status_ignore.
        ignoredStatus = "Ignored";
        uninstallVirus = "Click to uninstall";
        handleVirus = "Click to handle";
        virusRemoved = "Virus automatically removed";
        clickToUpdate = "Click to update";
        // Same text as virusDetected but fed by av_detected.
        virusDetectedAlert = "Virus detected";

    }

    /**
     * Returns the object built during class initialization. Every caller gets the same instance,
     * so a loadLanguagePack on it changes the text seen through every other reference.
     */
    public static LanguageStrings getInstance() {
        return instance;
    }

    /**
     * Overwrites fields in place with the text of the first language_pack whose language code
     * equals the requested one, ignoring case. language must be non-null: the toLowerCase call
     * below throws NullPointerException otherwise. xml is used only when at least one pack exists.
     * If no pack matches, or the document has no packs, every field keeps its current value.
     */
    public final void loadLanguagePack(Document doc, XmlTextReader xml, String language) throws AppException {
        // A null document ends the call right after the debug line, before language is touched. A
        // null language is therefore accepted as long as doc is null too.
        if (doc == null) {
            Log2.debug("text DOM is empty");
            return;
        }

        // Lowers the request so the match is case-insensitive. Example: "EN" becomes "en" and
        // matches a pack code of "En", since the code below is lowered with the same
        // default-locale toLowerCase.
        language = language.toLowerCase();

        // getElementsByTagName searches every descendant in document order, so packs nested at any
        // depth are found, not only direct children of the root.
        NodeList languages = doc.getElementsByTagName("language_pack");

        // Runs over every pack until the first match, which the break at the end of the body ends.
        // With zero packs the body never runs and no field changes.
        for (int i = 0; i < languages.getLength(); i++) {
            // Searches the whole document for language elements and takes the i-th one in document
            // order, pairing it with the i-th pack. Example: packs A and B, each with one language
            // child, give A the first code and B the second. If a pack has no language element,
            // every later pack is paired with the code of the pack after it.
            String lang = xml.getText(doc.getElementsByTagName("language").item(i));
            // Lowered with the same call as the request, so both strings follow identical case
            // rules before the comparison.
            lang = lang.toLowerCase();
            // A pack is applied only when its code equals the requested one. Example: packs in
            // order fr, en, de and a request for "en": only en is applied, then the loop stops
            // before de. With a request for "de", the fr and en packs are skipped and only de is
            // applied.
            if (lang.compareTo(language) == 0) {
                // getChildNodes returns only direct children, including whitespace text and
                // comment nodes. Deeper elements are not visited, and a language element inside
                // the pack is visited here too but matches no branch.
                NodeList items = languages.item(i).getChildNodes();
                // Walks the children in document order. If a tag appears twice in one pack, the
                // later child's text wins, because each match assigns over the earlier value.
                for (int j = 0; j < items.getLength(); j++) {
                    // getLocalName is null for text and comment nodes and for elements from a
                    // parse without namespace support. getNodeName then gives "#text", "#comment"
                    // or the full qualified name. Example: without namespace support, a child
                    // named ns:btn_ok yields "ns:btn_ok", which matches no branch; with namespace
                    // support the local name "btn_ok" sets ok.
                    String tag = items.item(j).getLocalName();
                    if (tag == null)
                        tag = items.item(j).getNodeName();
                    // Strips leading and trailing whitespace from the tag before the exact,
                    // case-sensitive comparisons below.
                    tag = tag.trim();
                    // The text is read for every child before any tag is tested, whitespace and
                    // comment nodes included. It is assigned as returned, with no trimming or null
                    // check here, and discarded when no branch matches.
                    String value = xml.getText(items.item(j));

                    // compareTo returning zero means exact equality, so the tests are
                    // case-sensitive: BTN_OK does not set ok. The first matching branch assigns,
                    // and the chain then ends. There is no final else, so unknown tags, the
                    // language child and text nodes change nothing. A new field only becomes
                    // loadable once a branch for its tag is added here.
                    if (tag.compareTo("login_title") == 0)
                        loginTitle = value;
                    else if (tag.compareTo("login_button") == 0)
                        loginButton = value;
                    else if (tag.compareTo("login_pincode") == 0)
                        loginPincode = value;
                    else if (tag.compareTo("login_ldap") == 0)
                        loginLdap = value;
                    else if (tag.compareTo("invalid_pin") == 0)
                        invalidPin = value;
                    else if (tag.compareTo("username") == 0)
                        username = value;
                    else if (tag.compareTo("passowrd") == 0)
                        password = value;
                    else if (tag.compareTo("domain") == 0)
                        domain = value;
                    else if (tag.compareTo("register_policy_ctrlr") == 0)
                        registerPolicyControl = value;
                    else if (tag.compareTo("removed") == 0)
                        removed = value;
                    else if (tag.compareTo("removed_no_uninstall") == 0)
                        removedNoUninstall = value;
                    else if (tag.compareTo("lock_title") == 0)
                        lockTitle = value;
                    else if (tag.compareTo("lock_password") == 0)
                        lockPassword = value;
                    else if (tag.compareTo("unlock_button") == 0)
                        unlockButton = value;
                    else if (tag.compareTo("change_password") == 0)
                        changePassword = value;
                    else if (tag.compareTo("registered") == 0)
                        registered = value;
                    else if (tag.compareTo("confirm") == 0)
                        confirm = value;
                    else if (tag.compareTo("err_len") == 0)
                        errLength = value;
                    else if (tag.compareTo("err_complex") == 0)
                        errComplex = value;
                    else if (tag.compareTo("err_match") == 0)
                        errMatch = value;
                    else if (tag.compareTo("set_button") == 0)
                        setButton = value;
                    else if (tag.compareTo("expired") == 0)
                        expired = value;
                    else if (tag.compareTo("explanation_length") == 0)
                        explanationLength = value;
                    else if (tag.compareTo("explanation_complex") == 0)
                        explanationComplex = value;
                    else if (tag.compareTo("no_data") == 0)
                        noData = value;
                    else if (tag.compareTo("app_kill_condition") == 0)
                        appKillCondition = value;
                    else if (tag.compareTo("loading1") == 0)
                        loading = value;
                    else if (tag.compareTo("loading2") == 0)
                        loadingHint = value;
                    else if (tag.compareTo("admin_disabled_title") == 0)
                        adminDisabledTitle = value;
                    else if (tag.compareTo("admin_disabled1") == 0)
                        adminDisabledMessage = value;
                    else if (tag.compareTo("admin_disabled2") == 0)
                        adminDisabledRetry = value;
                    else if (tag.compareTo("download_completed") == 0)
                        downloadCompleted = value;
                    else if (tag.compareTo("sms_restore") == 0)
                        smsRestore = value;
                    else if (tag.compareTo("sms_default_title") == 0)
                        smsDefaultTitle = value;
                    else if (tag.compareTo("sms_default_msg") == 0)
                        smsDefaultMessage = value;
                    else if (tag.compareTo("reboot_title") == 0)
                        rebootTitle = value;
                    else if (tag.compareTo("reboot_message") == 0)
                        rebootMessage = value;
                    else if (tag.compareTo("just_now") == 0)
                        justNow = value;
                    else if (tag.compareTo("filtered") == 0)
                        filtered = value;
                    else if (tag.compareTo("white_status") == 0)
                        requiredStatus = value;
                    else if (tag.compareTo("black_status") == 0)
                        blacklistStatus = value;
                    else if (tag.compareTo("recommended") == 0)
                        enterpriseStore = value;
                    else if (tag.compareTo("history") == 0)
                        history = value;
                    else if (tag.compareTo("web_browser") == 0)
                        webBrowser = value;
                    else if (tag.compareTo("about") == 0)
                        about = value;
                    else if (tag.compareTo("sync") == 0)
                        syncNow = value;
                    else if (tag.compareTo("quit") == 0)
                        quit = value;
                    else if (tag.compareTo("release") == 0)
                        release = value;
                    else if (tag.compareTo("settings") == 0)
                        settings = value;
                    else if (tag.compareTo("msg_about") == 0)
                        aboutMessage = value;
                    else if (tag.compareTo("msg_release") == 0)
                        releaseMessage = value;
                    else if (tag.compareTo("msg_quit") == 0)
                        quitMessage = value;
                    else if (tag.compareTo("btn_yes") == 0)
                        yes = value;
                    else if (tag.compareTo("btn_no") == 0)
                        no = value;
                    else if (tag.compareTo("btn_quit") == 0)
                        quitButton = value;
                    else if (tag.compareTo("btn_hide") == 0)
                        hide = value;
                    else if (tag.compareTo("btn_ok") == 0)
                        ok = value;
                    else if (tag.compareTo("btn_cancel") == 0)
                        cancel = value;
                    else if (tag.compareTo("btn_next") == 0)
                        next = value;
                    else if (tag.compareTo("btn_prev") == 0)
                        prev = value;
                    else if (tag.compareTo("btn_close") == 0)
                        close = value;
                    else if (tag.compareTo("btn_refresh") == 0)
                        refresh = value;
                    else if (tag.compareTo("search") == 0)
                        search = value;
                    else if (tag.compareTo("approve") == 0)
                        approve = value;
                    else if (tag.compareTo("ignore") == 0)
                        ignore = value;
                    else if (tag.compareTo("vpn_title") == 0)
                        vpnTitle = value;
                    else if (tag.compareTo("vpn_connecting") == 0)
                        vpnConnecting = value;
                    else if (tag.compareTo("vpn_disconnecting") == 0)
                        vpnDisconnecting = value;
                    else if (tag.compareTo("usage_alert_str") == 0)
                        usageAlert = value;
                    else if (tag.compareTo("usage_alert_roam_str") == 0)
                        roamingUsageAlert = value;
                    else if (tag.compareTo("wifi_configuration_str") == 0)
                        wifiConfiguration = value;
                    else if (tag.compareTo("vpn_configuration_str") == 0)
                        vpnConfiguration = value;
                    else if (tag.compareTo("exchange_configuration_str") == 0)
                        exchangeConfiguration = value;
                    else if (tag.compareTo("contact_sync_title_str") == 0)
                        contactBackup = value;
                    else if (tag.compareTo("contact_sync_detail_str") == 0)
                        contactSyncCount = value;
                    else if (tag.compareTo("sms_sync_title_str") == 0)
                        smsBackup = value;
                    else if (tag.compareTo("sms_sync_detail_str") == 0)
                        smsSyncCount = value;
                    else if (tag.compareTo("blacklist_str") == 0)
                        blackList = value;
                    else if (tag.compareTo("whitelist_str") == 0)
                        required = value;
                    else if (tag.compareTo("password_str") == 0)
                        passwordPolicy = value;
                    else if (tag.compareTo("alert") == 0)
                        alert = value;
                    else if (tag.compareTo("exclusive_str") == 0)
                        whitelistApplications = value;
                    else if (tag.compareTo("push_str") == 0)
                        pushNotifications = value;
                    else if (tag.compareTo("connection_str") == 0)
                        serverConnection = value;
                    else if (tag.compareTo("policy_str") == 0)
                        deviceStatus = value;
                    else if (tag.compareTo("files_title") == 0)
                        files = value;
                    else if (tag.compareTo("security_camera") == 0)
                        cameraProhibited = value;
                    else if (tag.compareTo("security_wifi") == 0)
                        wifiProhibited = value;
                    else if (tag.compareTo("security_bluetooth") == 0)
                        bluetoothProhibited = value;
                    else if (tag.compareTo("security_no_wifi") == 0)
                        appsNoWifiProhibited = value;
                    else if (tag.compareTo("security_mic") == 0)
                        microphoneApproval = value;
                    else if (tag.compareTo("security_usb") == 0)
                        usbApproval = value;
                    else if (tag.compareTo("security_unsecure_wifi") == 0)
                        unsecureWifiProhibited = value;
                    else if (tag.compareTo("web_rejected_title") == 0)
                        siteBlocked = value;
                    else if (tag.compareTo("web_rejected") == 0)
                        urlBlocked = value;
                    else if (tag.compareTo("web_history") == 0)
                        webHistory = value;
                    else if (tag.compareTo("web_bookmarks") == 0)
                        bookmarks = value;
                    else if (tag.compareTo("web_add_bookmark") == 0)
                        addBookmark = value;
                    else if (tag.compareTo("web_bookmark_added") == 0)
                        bookmarkAdded = value;
                    else if (tag.compareTo("web_browser_enforce") == 0)
                        webBrowserEnforced = value;
                    else if (tag.compareTo("web_clear_all") == 0)
                        clearAll = value;
                    else if (tag.compareTo("web_clear_cache_title") == 0)
                        clearCacheTitle = value;
                    else if (tag.compareTo("web_clear_cache_msg") == 0)
                        clearCacheMessage = value;
                    else if (tag.compareTo("web_allow_popup") == 0)
                        allowPopup = value;
                    else if (tag.compareTo("get_exchange_title") == 0)
                        exchangeSettings = value;
                    else if (tag.compareTo("get_exchange_email") == 0)
                        email = value;
                    else if (tag.compareTo("get_exchange_username") == 0)
                        exchangeUsername = value;
                    else if (tag.compareTo("get_exchange_error") == 0)
                        exchangeError = value;
                    else if (tag.compareTo("container_title") == 0)
                        secureContainer = value;
                    else if (tag.compareTo("container_folder_not_found") == 0)
                        folderNotFound = value;
                    else if (tag.compareTo("container_file_not_found") == 0)
                        fileNotFound = value;
                    else if (tag.compareTo("container_blocked") == 0)
                        containerBlocked = value;
                    else if (tag.compareTo("container_server_error") == 0)
                        serverError = value;
                    else if (tag.compareTo("container_error") == 0)
                        containerError = value;
                    else if (tag.compareTo("container_login") == 0)
                        containerLogin = value;
                    else if (tag.compareTo("container_wrong_password") == 0)
                        wrongPassword = value;
                    else if (tag.compareTo("container_sharepont_login") == 0)
                        sharepointLogin = value;
                    else if (tag.compareTo("container_set_password") == 0)
                        setContainerPassword = value;
                    else if (tag.compareTo("container_open_file") == 0)
                        openFile = value;
                    else if (tag.compareTo("container_download_new") == 0)
                        downloadLatest = value;
                    else if (tag.compareTo("container_open_current") == 0)
                        openCurrent = value;
                    else if (tag.compareTo("container_complex") == 0)
                        containerComplex = value;
                    else if (tag.compareTo("container_complex_error") == 0)
                        containerComplexError = value;
                    else if (tag.compareTo("container_old_error") == 0)
                        containerOldError = value;
                    else if (tag.compareTo("container_delete_all") == 0)
                        deleteAll = value;
                    else if (tag.compareTo("container_delete_all_confirm") == 0)
                        deleteAllConfirm = value;
                    else if (tag.compareTo("container_network_error") == 0)
                        networkError = value;
                    else if (tag.compareTo("container_unsupported_file") == 0)
                        unsupportedFileType = value;
                    else if (tag.compareTo("container_empty_field") == 0)
                        emptyField = value;
                    else if (tag.compareTo("container_messaging") == 0)
                        communicator = value;
                    else if (tag.compareTo("container_secure_messaging") == 0)
                        secureCommunicator = value;
                    else if (tag.compareTo("container_conversations") == 0)
                        conversations = value;
                    else if (tag.compareTo("container_phonebook") == 0)
                        phoneBook = value;
                    else if (tag.compareTo("container_delete") == 0)
                        delete = value;
                    else if (tag.compareTo("container_delete_conversation_confirm") == 0)
                        deleteConversationConfirm = value;
                    else if (tag.compareTo("container_secure_message_received") == 0)
                        secureMessagesReceived = value;
                    else if (tag.compareTo("container_message_received") == 0)
                        messagesReceived = value;
                    else if (tag.compareTo("container_message_send") == 0)
                        send = value;
                    else if (tag.compareTo("create_group_title") == 0)
                        createGroupTitle = value;
                    else if (tag.compareTo("create_group_enter_name") == 0)
                        createGroupName = value;
                    else if (tag.compareTo("create_group_select_contacts") == 0)
                        selectContacts = value;
                    else if (tag.compareTo("create_group_error_empty_name") == 0)
                        groupNameEmpty = value;
                    else if (tag.compareTo("create_group_error_no_contacts") == 0)
                        groupContactsRequired = value;
                    else if (tag.compareTo("lock_app_title") == 0)
                        forbiddenApplication = value;
                    else if (tag.compareTo("lock_app_str") == 0)
                        forbiddenApplicationMessage = value;
                    else if (tag.compareTo("lock_app_btn") == 0)
                        access = value;
                    else if (tag.compareTo("app_downloading") == 0)
                        downloading = value;
                    else if (tag.compareTo("app_installing") == 0)
                        installing = value;
                    else if (tag.compareTo("app_install_ok") == 0)
                        installSuccess = value;
                    else if (tag.compareTo("app_download_fail") == 0)
                        downloadFailed = value;
                    else if (tag.compareTo("app_install_fail") == 0)
                        installFailed = value;
                    else if (tag.compareTo("app_removed") == 0)
                        unauthorizedRemoved = value;
                    else if (tag.compareTo("app_uninstall") == 0)
                        remove = value;
                    else if (tag.compareTo("recommended_install") == 0)
                        install = value;
                    else if (tag.compareTo("recommended_open") == 0)
                        open = value;
                    else if (tag.compareTo("recommended_categories") == 0)
                        categories = value;
                    else if (tag.compareTo("recommended_categories_all") == 0)
                        allCategories = value;
                    else if (tag.compareTo("recommended_categories_business") == 0)
                        business = value;
                    else if (tag.compareTo("recommended_categories_communication") == 0)
                        communication = value;
                    else if (tag.compareTo("recommended_categories_education") == 0)
                        education = value;
                    else if (tag.compareTo("recommended_categories_entertainment") == 0)
                        entertainment = value;
                    else if (tag.compareTo("recommended_categories_finance") == 0)
                        finance = value;
                    else if (tag.compareTo("recommended_categories_games") == 0)
                        games = value;
                    else if (tag.compareTo("recommended_categories_health") == 0)
                        healthFitness = value;
                    else if (tag.compareTo("recommended_categories_video") == 0)
                        mediaVideo = value;
                    else if (tag.compareTo("recommended_categories_medical") == 0)
                        medical = value;
                    else if (tag.compareTo("recommended_categories_magazines") == 0)
                        magazines = value;
                    else if (tag.compareTo("recommended_categories_photography") == 0)
                        photography = value;
                    else if (tag.compareTo("recommended_categories_productivity") == 0)
                        productivity = value;
                    else if (tag.compareTo("recommended_categories_shopping") == 0)
                        shopping = value;
                    else if (tag.compareTo("recommended_categories_social") == 0)
                        social = value;
                    else if (tag.compareTo("recommended_categories_sports") == 0)
                        sports = value;
                    else if (tag.compareTo("recommended_categories_tools") == 0)
                        tools = value;
                    else if (tag.compareTo("recommended_sort") == 0)
                        sort = value;
                    else if (tag.compareTo("recommended_sort_name") == 0)
                        sortByName = value;
                    else if (tag.compareTo("recommended_sort_category") == 0)
                        sortByCategory = value;
                    else if (tag.compareTo("menu_voip") == 0)
                        securePhone = value;
                    else if (tag.compareTo("voip_unknown_caller") == 0)
                        unknown = value;
                    else if (tag.compareTo("voip_call_failed") == 0)
                        callFailed = value;
                    else if (tag.compareTo("voip_calllog") == 0)
                        callLog = value;
                    else if (tag.compareTo("voip_incoming") == 0)
                        incomingCall = value;
                    else if (tag.compareTo("voip_outgoing") == 0)
                        outgoingCall = value;
                    else if (tag.compareTo("voip_current") == 0)
                        currentCall = value;
                    else if (tag.compareTo("voip_securing_title") == 0)
                        callEncryption = value;
                    else if (tag.compareTo("voip_securing_msg") == 0)
                        callSecuringMessage = value;
                    else if (tag.compareTo("voip_paused") == 0)
                        callPaused = value;
                    else if (tag.compareTo("voip_resumed") == 0)
                        callResumed = value;
                    else if (tag.compareTo("voip_registration_failed") == 0)
                        voipRegistrationFailed = value;
                    else if (tag.compareTo("voip_missed_call_title") == 0)
                        missedCall = value;
                    else if (tag.compareTo("voip_missed_calls_title") == 0)
                        missedCalls = value;
                    else if (tag.compareTo("voip_missed_calls_msg") == 0)
                        missedCallsMessage = value;
                    else if (tag.compareTo("voip_no_network") == 0)
                        noNetwork = value;
                    else if (tag.compareTo("voip_registering_title") == 0)
                        registeringTitle = value;
                    else if (tag.compareTo("voip_registering_msg") == 0)
                        registeringMessage = value;
                    else if (tag.compareTo("voip_enable_echo") == 0)
                        enableEchoCancellation = value;
                    else if (tag.compareTo("voip_disable_echo") == 0)
                        disableEchoCancellation = value;
                    else if (tag.compareTo("voip_delete_log_title") == 0)
                        deleteCallLogs = value;
                    else if (tag.compareTo("voip_delete_log_msg") == 0)
                        deleteCallLogsConfirm = value;
                    else if (tag.compareTo("voip_echo_start") == 0)
                        echoCalibration = value;
                    else if (tag.compareTo("voip_echo_title") == 0)
                        echoCalibrationResult = value;
                    else if (tag.compareTo("voip_echo_failed") == 0)
                        echoCalibrationFailed = value;
                    else if (tag.compareTo("voip_echo_none") == 0)
                        noEcho = value;
                    else if (tag.compareTo("voip_echo_echo") == 0)
                        echoDelay = value;
                    else if (tag.compareTo("voip_multiple_calls") == 0)
                        multipleCallsAborted = value;
                    else if (tag.compareTo("voip_quality_mine") == 0)
                        qualityMine = value;
                    else if (tag.compareTo("voip_quality_remote") == 0)
                        qualityRemote = value;
                    else if (tag.compareTo("voip_policy_status") == 0)
                        policyStatus = value;
                    else if (tag.compareTo("voip_policy_intact") == 0)
                        intactPhone = value;
                    else if (tag.compareTo("voip_policy_remote_status") == 0)
                        remotePolicyStatus = value;
                    else if (tag.compareTo("voip_policy_remote_intact") == 0)
                        remoteIntactPhone = value;
                    else if (tag.compareTo("voip_reject_message1") == 0)
                        rejectMessage1 = value;
                    else if (tag.compareTo("voip_reject_message2") == 0)
                        rejectMessage2 = value;
                    else if (tag.compareTo("voip_reject_message3") == 0)
                        rejectMessage3 = value;
                    else if (tag.compareTo("voip_reject_message_custom") == 0)
                        rejectMessageCustom = value;
                    else if (tag.compareTo("voip_slow_network_title") == 0)
                        slowNetwork = value;
                    else if (tag.compareTo("voip_slow_network_msg") == 0)
                        slowNetworkMessage = value;
                    else if (tag.compareTo("pass_policy_min_length") == 0)
                        minPasswordLength = value;
                    else if (tag.compareTo("pass_policy_history") == 0)
                        passwordHistoryLength = value;
                    else if (tag.compareTo("pass_policy_expiration") == 0)
                        passwordExpirationDays = value;
                    else if (tag.compareTo("pass_policy_max_attempts") == 0)
                        maxFailedAttempts = value;
                    else if (tag.compareTo("pass_policy_lock_time") == 0)
                        lockTimeout = value;
                    else if (tag.compareTo("pass_policy_complex") == 0)
                        complexPassword = value;
                    else if (tag.compareTo("pass_policy_encryption") == 0)
                        diskEncryption = value;
                    else if (tag.compareTo("call_2g_title") == 0)
                        insecureCall2g = value;
                    else if (tag.compareTo("call_2g_warn") == 0)
                        insecureCall2gWarning = value;
                    else if (tag.compareTo("call_2g_block") == 0)
                        insecureCall2gBlocked = value;
                    else if (tag.compareTo("invite_title") == 0)
                        invitations = value;
                    else if (tag.compareTo("invite_error_title") == 0)
                        invitationError = value;
                    else if (tag.compareTo("invite_error_user") == 0)
                        userAlreadyExists = value;
                    else if (tag.compareTo("invite_error_invite") == 0)
                        userAlreadyInvited = value;
                    else if (tag.compareTo("invite_error_deleted") == 0)
                        userDeleted = value;
                    else if (tag.compareTo("invite_approve_title") == 0)
                        approveInvite = value;
                    else if (tag.compareTo("invite_approve_msg") == 0)
                        approveInviteMessage = value;
                    else if (tag.compareTo("invite_send_title") == 0)
                        sendInvite = value;
                    else if (tag.compareTo("invite_send_placeholder") == 0)
                        inviteMessage = value;
                    else if (tag.compareTo("invite_notification_incoming") == 0)
                        incomingInvite = value;
                    else if (tag.compareTo("invite_notification_approve") == 0)
                        inviteAccepted = value;
                    else if (tag.compareTo("invite_notification_reject") == 0)
                        inviteRejected = value;
                    else if (tag.compareTo("communicator_calls") == 0)
                        calls = value;
                    else if (tag.compareTo("communicator_messages") == 0)
                        messages = value;
                    else if (tag.compareTo("communicator_favorits") == 0)
                        favorites = value;
                    else if (tag.compareTo("communicator_history") == 0)
                        communicatorHistory = value;
                    else if (tag.compareTo("communicator_delete_all_message") == 0)
                        deleteAllMessages = value;
                    else if (tag.compareTo("communicator_howto_title") == 0)
                        howToUse = value;
                    else if (tag.compareTo("communicator_howto_msg") == 0)
                        howToMessage = value;
                    else if (tag.compareTo("communicator_howto_menu") == 0)
                        showHowTo = value;
                    else if (tag.compareTo("communicator_select_action") == 0)
                        selectAction = value;
                    else if (tag.compareTo("communicator_local_secured") == 0)
                        localSecured = value;
                    else if (tag.compareTo("communicator_remote_secured") == 0)
                        remoteSecured = value;
                    else if (tag.compareTo("communicator_remote_verified") == 0)
                        remoteVerified = value;
                    else if (tag.compareTo("communicator_local_finger") == 0)
                        localFingerprint = value;
                    else if (tag.compareTo("communicator_remote_finger") == 0)
                        remoteFingerprint = value;
                    else if (tag.compareTo("dmonitor_apps_title") == 0)
                        applications = value;
                    else if (tag.compareTo("dmonitor_system_services_title") == 0)
                        systemServices = value;
                    else if (tag.compareTo("dmonitor_kernel_modules_title") == 0)
                        kernelModules = value;
                    else if (tag.compareTo("dmonitor_kernel_title") == 0)
                        kernel = value;
                    else if (tag.compareTo("dmonitor_kernel_msg") == 0)
                        deviceKernel = value;
                    else if (tag.compareTo("dmonitor_wifi_title") == 0)
                        wifi = value;
                    else if (tag.compareTo("dmonitor_wifi_immediate") == 0)
                        problematicWifi = value;
                    else if (tag.compareTo("dmonitor_cell_title") == 0)
                        cellularNetwork = value;
                    else if (tag.compareTo("dmonitor_cell_cid") == 0)
                        cellId = value;
                    else if (tag.compareTo("dmonitor_cell_lac") == 0)
                        cellLocationAreaCode = value;
                    else if (tag.compareTo("dmonitor_cell_immediate") == 0)
                        problematicCellular = value;
                    else if (tag.compareTo("dmonitor_immediate_title") == 0)
                        deviceMonitorImmediateAlert = value;
                    else if (tag.compareTo("dmonitor_title") == 0)
                        deviceMonitorAlert = value;
                    else if (tag.compareTo("dmonitor_msg") == 0)
                        deviceIssuesMessage = value;
                    else if (tag.compareTo("notif_title") == 0)
                        pushNotificationsStatus = value;
                    else if (tag.compareTo("notif_registered") == 0)
                        registeredStatus = value;
                    else if (tag.compareTo("notif_connected") == 0)
                        connectedStatus = value;
                    else if (tag.compareTo("fota_title") == 0)
                        osUpdate = value;
                    else if (tag.compareTo("fota_update_available") == 0)
                        osUpdateAvailable = value;
                    else if (tag.compareTo("fota_update_available_now") == 0)
                        osUpdateImmediate = value;
                    else if (tag.compareTo("fota_update_available_by") == 0)
                        osUpdateDeadline = value;
                    else if (tag.compareTo("fota_release_notes") == 0)
                        releaseNotes = value;
                    else if (tag.compareTo("fota_will_install") == 0)
                        updateInstallIn = value;
                    else if (tag.compareTo("fota_battery") == 0)
                        batteryLow = value;
                    else if (tag.compareTo("fota_disk") == 0)
                        insufficientDisk = value;
                    else if (tag.compareTo("fota_failed") == 0)
                        updateInstallFailed = value;
                    else if (tag.compareTo("av_title") == 0)
                        antiVirus = value;
                    else if (tag.compareTo("av_scan") == 0)
                        scan = value;
                    else if (tag.compareTo("av_last_scan") == 0)
                        lastScan = value;
                    else if (tag.compareTo("av_update") == 0)
                        update = value;
                    else if (tag.compareTo("av_last_update") == 0)
                        lastUpdate = value;
                    else if (tag.compareTo("av_deep_scan") == 0)
                        deepScan = value;
                    else if (tag.compareTo("av_virus") == 0)
                        virus = value;
                    else if (tag.compareTo("av_ignored") == 0)
                        ignored = value;
                    else if (tag.compareTo("av_powered") == 0)
                        poweredBy = value;
                    else if (tag.compareTo("av_internal_error") == 0)
                        internalVerificationError = value;
                    else if (tag.compareTo("av_never_updated") == 0)
                        antiVirusNeverUpdated = value;
                    else if (tag.compareTo("av_outdated") == 0)
                        antiVirusOutdated = value;
                    else if (tag.compareTo("av_updating") == 0)
                        updating = value;
                    else if (tag.compareTo("av_updating_title") == 0)
                        updateResult = value;
                    else if (tag.compareTo("av_update_ok") == 0)
                        updateSuccess = value;
                    else if (tag.compareTo("av_update_uptodate") == 0)
                        alreadyUpToDate = value;
                    else if (tag.compareTo("av_update_wifi") == 0)
                        updateWifiRequired = value;
                    else if (tag.compareTo("av_scanning") == 0)
                        scanning = value;
                    else if (tag.compareTo("av_scan_title") == 0)
                        scanResult = value;
                    else if (tag.compareTo("av_scan_ok") == 0)
                        noVirusFound = value;
                    else if (tag.compareTo("av_scan_fail") == 0)
                        virusDetected = value;
                    else if (tag.compareTo("av_handle_message") == 0)
                        handleVirusPrompt = value;
                    else if (tag.compareTo("av_policy_update") == 0)
                        antiVirusUpToDate = value;
                    else if (tag.compareTo("av_virus_message") == 0)
                        applicationIsVirus = value;
                    else if (tag.compareTo("av_status_clean") == 0)
                        cleaned = value;
                    else if (tag.compareTo("av_status_detected") == 0)
                        detected = value;
                    else if (tag.compareTo("av_status_ignore") == 0)
                        ignoredStatus = value;
                    else if (tag.compareTo("av_uninstall") == 0)
                        uninstallVirus = value;
                    else if (tag.compareTo("av_handle") == 0)
                        handleVirus = value;
                    else if (tag.compareTo("av_removed") == 0)
                        virusRemoved = value;
                    else if (tag.compareTo("av_click_update") == 0)
                        clickToUpdate = value;
                    else if (tag.compareTo("av_detected") == 0)
                        virusDetectedAlert = value;
                }
            }

            // Stop once the requested language pack has been applied
            if (lang.compareTo(language) == 0)
                break;
        }
    }
}
