/*
 * Keeps a push channel alive using three parts: a registration id stored in PreferenceStore, a
 * socket to the push host, and pings driven by alarms. register either reuses the stored id,
 * setting the expected unregister message and starting the push loop thread, or starts a
 * registration thread. unregister clears the id and hands the old one to its own thread.
 * Connectivity broadcasts choose the ping interval (60 s on Wi-Fi, 180 s on mobile) and rearm the
 * alarms, whose broadcasts return to this same receiver and start ping or ping-timeout threads.
 * Those threads share the fields below, socket work is serialised by the synchronized methods, and
 * status is reported through notifyStatus and writeLog.
 */
package com.renmeno.android.lib.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.support.v7.Log2;
import android.support.v7.bi;
import android.support.v7.AppException;
import android.text.format.DateUtils;
import android.util.Base64;

import com.renmeno.clientAPI.ClientEventHandler;
import com.renmeno.clientAPI.EventLogger;
import com.renmeno.clientAPI.PushTransport;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ACTPushNotification extends BroadcastReceiver implements PushTransport {

    PowerManager.WakeLock wakeLock;
    String deviceId;
    SecureSocket socket;
    /**
     * The unregister message expected for the stored id, set in register; isUnregMessage compares
     * against it and needs it to be non-null.
     */
    String expectedId;
    boolean registered;
    ClientEventHandler listener;
    Context context;
    String appId;
    int serverPort;
    /**
     * Registration id loaded from preferences at construction; null means register must contact
     * the server.
     */
    String storedId;

    private ConnectivityListener statusCallback;
    String serverUrl;
    String pushHost;
    private Date connectTime;
    Date lastPushTime, disconnectTime;
    Date lastPingSent, lastPingReceived;
    /**
     * pingInterval is in milliseconds and adapts: it is halved on a missed ping and doubled after
     * three answered ones, so 180000 goes to 90000 and back to 180000.
     */
    int pingInterval = 180000, missedPings, goodPings;
    long pingCount;
    long pingTotal;
    long pingMax;
    long pingMin;
    boolean onWifi = false;
    /**
     * Set on every connectivity change and by debugDisconnect; requestNetworkAccessPointSelection
     * and resetConnectionState clear it.
     */
    boolean reconnectRequested = false;
    PreferenceStore storage;

    /**
     * Timestamped entries shown by describe; writeLog adds to it only when debug logging is on.
     */
    private List debugLog = new ArrayList();
    private EventLogger logger;

    public ACTPushNotification(Context appContext, String serverUrl, String pushHost, int serverPort, String appId) {
        super();

        context = appContext;
        storage = new PreferenceStore(context.getApplicationContext());

        // The second argument is the push register URL (R.string.push_register_url), the third the
        // push socket's host, the last the auth value of the registration.
        this.serverUrl = serverUrl;
        this.pushHost = pushHost;
        this.serverPort = serverPort;
        this.appId = appId;

        try {
            // A failed read leaves storedId null, so register goes to the server as if no id were
            // stored.
            storedId = storage.getValue("CT_PUSH_NOTIFICATIONS_ID_STORAGE");
        } catch (AppException e) {
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Examplesoft Push");

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("TIME_ALERT");
        filter.addAction("WIFI_TIME_ALERT");
        filter.addAction("PING_CHECK_TIME_ALERT");
        // The receiver registers itself, so the alarms that scheduleWakeup sets with these actions
        // are delivered to onReceive of this same object.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent i) {
        String action = i.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            // Disconnected or missing networks are ignored entirely: the interval, flags and
            // alarms stay as they were.
            if (info != null && info.isConnected()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    pingInterval = 60000;
                    onWifi = true;
                } else if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                    || type == ConnectivityManager.TYPE_MOBILE_MMS || type == ConnectivityManager.TYPE_MOBILE_SUPL) {
                    pingInterval = 180000;
                    onWifi = false;
                }
                // Any connected network, including types neither branch matched, marks a reconnect
                // as requested; those other types keep the previous interval and onWifi value.
                reconnectRequested = true;
                if (Log2.isDebugEnabled()) {
                    Log2.debug("onReceive CONNECTIVITY_ACTION " + type + " " + onWifi);
                }
                if (registered) {
                    // Rearming TIME_ALERT replaces any pending one, because createPendingIntent
                    // builds an equal PendingIntent for the same action.
                    scheduleWakeup("TIME_ALERT", pingInterval);
                }
                if (onWifi) { // start wifi timer
                    scheduleWakeup("WIFI_TIME_ALERT", 60000);
                }
            }
        } else if (action.equals("TIME_ALERT")) {
            // Pinging runs on its own thread, off the receiver callback, which runs on the main
            // thread.
            PingThread t = new PingThread(this);
            t.start();
        } else if (action.equals("WIFI_TIME_ALERT")) {
            if (onWifi) {
                // The Wi-Fi alarm renews itself every 60 s only while onWifi holds; the first
                // broadcast after a switch to mobile ends the chain.
                scheduleWakeup("WIFI_TIME_ALERT", 60000);
            }
        } else if (action.equals("PING_CHECK_TIME_ALERT")) {
            PingTimeoutThread t = new PingTimeoutThread(this);
            t.start();
        }
    }

    public final void setStatusCallback(ConnectivityListener callback) {
        statusCallback = callback;
        // The new callback hears the current state at once rather than waiting for the next
        // change.
        notifyStatus();
    }

    public static boolean hasGoogleAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        int size = accounts.length;
        return size > 0;
    }

    public static boolean hasMarketApp(Context context) {
        String[] marketPackageNames = {"com.google.market", "com.google.vending", "com.android.vending"};
        boolean isPresent = false;

        // The result is true as soon as any one of the three packages resolves;
        // NameNotFoundException just moves on to the next name.
        for (String lookupPackageName : marketPackageNames) {
            try {
                context.getPackageManager().getApplicationInfo(lookupPackageName, 0);
                isPresent = true;
                break;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isPresent;
    }

    @Override
    public final void setListener(ClientEventHandler cb) {
        this.listener = cb;
    }

    @Override
    public final void register(String deviceId) {
        this.deviceId = deviceId;

        if (storedId != null) { // already done
            expectedId = buildUnregMessage(storedId);
            // listener is used here without a null check, so setListener must be called before
            // register.
            listener.onRegistered(storedId, true);
            registered = true;
            startPushThread();
        } else {
            new RegisterPushThread(this, "Push notifications register", deviceId).start();
        }
    }

    @Override
    public final synchronized void unregister() throws AppException {
        // State is cleared first, so a second call finds storedId null and starts no second
        // unregister thread.
        registered = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        String oldId = storedId;
        storedId = null;
        storage.putValue("CT_PUSH_NOTIFICATIONS_ID_STORAGE", null);

        if (oldId != null) {
            new UnregisterPushThread(this, "Push notifications unregister", oldId).start();
        }
    }

    @Override
    public final boolean isRegistered() {
        return registered;
    }

    @Override
    public final boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public final int getTransportType() {
        return 1;
    }

    public final String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Registered: ").append(registered).append("\n");
        if (registered) {
            sb.append("Connected: ").append(isConnected()).append("\n");
            // Ping figures and the debug log appear only while connected; a disconnected channel
            // shows when it dropped and when it last tried to connect.
            if (!isConnected()) {
                appendTime(sb, "Disconnect time: ", disconnectTime);
                appendTime(sb, "Last connection attempt: ", connectTime);
            } else {
                appendTime(sb, "Connect time: ", connectTime);
                appendTime(sb, "Last ping sent time: ", lastPingSent);
                appendTime(sb, "Last ping receive time: ", lastPingReceived);
                appendTime(sb, "Last recieved push time: ", lastPushTime);
                sb.append("Current ping interval: ").append(pingInterval).append("\n");
                sb.append("Num not received pings: ").append(missedPings).append("\n");
                sb.append("Current consecutive good pings (at curr ping time): ").append(goodPings).append("\n");
                // The average uses integer division: pingTotal 950 over pingCount 3 prints 316.
                // The zero check avoids dividing by zero before the first ping.
                if (pingCount != 0) {
                    sb.append("Ping Num, Average, Max, Min (milli): ").append(pingCount).append(", ").append(pingTotal / pingCount).append(", ").append(pingMax).append(", ")
                        .append(pingMin).append("\n");
                }
                if (debugLog.size() > 0) {
                    sb.append("\n");
                    for (Object msg : debugLog) {
                        sb.append(msg).append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    public final void debugDisconnect() {
        if (socket != null) {
            // The socket is closed but the reference stays until cleanupPushConnection drops it.
            reconnectRequested = true; // to force reconnect
            socket.close();
            writeLog("debug disconnect", null);
        }
    }

    private static void appendTime(StringBuilder sb, String label, Date time) {
        if (time != null) {
            sb.append(label);
            // A time from today prints as a short time only; any other day prints in the default
            // date and time format.
            if (DateUtils.isToday(time.getTime())) {
                sb.append(DateUtils.formatSameDayTime(time.getTime(), new Date().getTime(), DateFormat.SHORT, DateFormat.SHORT));
            } else {
                DateFormat df = DateFormat.getDateTimeInstance();
                sb.append(df.format(time));
            }
            sb.append("\n");
        }
    }

    final void startPushThread() {
        new PushLoopThread(this, "Push thread").start();
    }

    final void scheduleWakeup(String action, int time) {
        if (Log2.isDebugEnabled()) {
            Log2.debug("startWakeupTimer " + action + " " + (onWifi ? "WIFI" : "CELLULAR") + " " + time);
        }
        Calendar cal = Calendar.getInstance();
        // The alarm fires once and wakes the device at now plus time milliseconds; it must be
        // rearmed to repeat.
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.MILLISECOND, time);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), createPendingIntent(action));
    }

    final void cancelWakeup(String action) {
        if (Log2.isDebugEnabled()) {
            Log2.debug("cancelWakeupTimer " + action + " " + (onWifi ? "WIFI" : "CELLULAR"));
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because createPendingIntent returns an equal PendingIntent for the same
        // action.
        am.cancel(createPendingIntent(action));
    }

    final PendingIntent createPendingIntent(String action) {
        // The request code comes from the action, so each action maps to one PendingIntent and one
        // pending alarm.
        int requestCode = action.hashCode();
        Intent i = new Intent(action);
        return PendingIntent.getBroadcast(context, requestCode, i, 0);
    }

    static String buildUnregMessage(String id) {
        // The message is the fixed prefix plus the Base64 MD5 of the id, so the expected message
        // depends only on the id.
        return "@@unreg:" + hashMd5(id);
    }

    static String hashMd5(String id) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; Base64 NO_WRAP keeps the result on one
            // line.
            digest.update(id.getBytes());
            result = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log2.error("MD5", e);
            result = "";
        }
        return result;
    }

    /** A ping is "PH", 16 timestamp digits and the MD5 hash of those 18 characters. */
    static boolean isPingMessage(String msg) {
        // Two checks must pass. First, "PH" must be at index 0 and the length must be at least 18.
        // Second, the Base64 MD5 of the first 18 characters must equal everything after them,
        // which is how sendPing builds a ping.
        return msg.indexOf("PH") == 0 && msg.length() >= 18 ? hashMd5(msg.substring(0, 18)).equals(msg.substring(18)) : false;
    }

    /** Milliseconds since the ping message was created. */
    static long getPingAge(String msg) {
        // Assumes isPingMessage accepted msg; digits 0000000000001000 with the clock at 1500 give
        // 500 ms.
        return System.currentTimeMillis() - Long.parseLong(msg.substring(2, 18));
    }

    /** Returns true for unregister messages, logging those that carry another ID. */
    final boolean isUnregMessage(String msg) {
        if (msg != null) {
            if (expectedId.equals(msg)) {
                return true;
            }
            if (msg.startsWith("@@unreg:")) {
                // Any message with the prefix is accepted, whatever id follows it.
                Log2.warn("Got strange unreg message with different ID. expected: " + expectedId + " actual: " + msg);
                return true;
            }
        }
        return false;
    }

    final synchronized void connectSocket(String ip, int port, String data) throws AppException {
        if (Log2.isDebugEnabled()) {
            Log2.debug("socketConnect " + ip + " " + port + " " + data);
        }
        notifyStatus();

        // An existing socket is kept as is: a second call only notifies, even if that socket has
        // dropped.
        if (socket == null) {
            socket = new SecureSocket();
            try {
                // connectTime marks the attempt, not success, which is why describe labels it the
                // last connection attempt when disconnected.
                connectTime = new Date();
                socket.connect(ip, port);
                disconnectTime = null;

                socket.setSoTimeout();
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Keep-alive depends on Wi-Fi being connected at this moment, read from the system
                // rather than from onWifi.
                boolean usingWifi = info != null && info.isConnected();
                if (usingWifi) { // keep-alive only while on wifi
                    socket.setKeepAlive();
                }
                Log2.info("Push socket connected");

                byte[] dataBytes = data.getBytes("UTF-8");
                // The registration data goes out as two writes: first the bi.a value for the byte
                // count, then the bytes. sendPing uses the same framing.
                socket.write(bi.a(dataBytes.length), 4);
                socket.write(dataBytes, dataBytes.length);
            } catch (Throwable e) {
                if (Log2.isDebugEnabled()) {
                    Log2.info("socketConnect", e);
                }
                if (socket != null) {
                    // disconnectTime keeps the time of the first failure across repeated failed
                    // attempts, until a success clears it.
                    if (disconnectTime == null) {
                        disconnectTime = new Date();
                    }
                    try {
                        socket.close();
                    } catch (Exception ex) {
                    }
                    socket = null;
                    writeLog("socket connect error", e.toString());
                }
                // The caller receives the failure as an AppException that carries the cause's
                // text.
                throw new AppException(e.toString());
            } finally {
                // Runs on success and failure alike, so listeners see the socket state after the
                // attempt.
                notifyStatus();
            }
        }
    }

    final synchronized void sendPing() throws AppException {
        // the "PH" prefix marks the message as a ping
        String curTime = String.valueOf(System.currentTimeMillis());
        // Padding keeps the timestamp at 16 digits (a 13-digit clock gets three leading zeros), so
        // the digits end at index 18, where isPingMessage and getPingAge expect them.
        while (curTime.length() < 16) {
            curTime = "0" + curTime;
        }
        String msg = "PH" + curTime;
        String str = msg + hashMd5(msg);
        if (Log2.isDebugEnabled()) {
            Log2.debug("sendPingData: " + str);
        }
        try {
            byte[] bytes = str.getBytes("UTF-8");
            // socket must be non-null here; this method does not connect.
            socket.write(bi.a(bytes.length), 4);
            socket.write(bytes, bytes.length);
        } catch (UnsupportedEncodingException e) {
        }
    }

    final void notifyStatus() {
        if (statusCallback != null) {
            // Reports registered together with the live socket state; without a callback this does
            // nothing.
            statusCallback.onConnectionChanged(registered, isConnected());
        }
    }

    final void writeLog(String type, String value) {
        if (Log2.isDebugEnabled()) {
            DateFormat df = DateFormat.getDateTimeInstance();
            String msg = df.format(new Date());
            // debugLog grows only while debug logging is on; describe prints all of it.
            debugLog.add(msg + " " + type);
        }
        if (logger != null) {
            StringBuilder sb = new StringBuilder();
            // The logger line is comma-separated: current time, type, value, connect time in ms or
            // null, ping interval, ping count and onWifi.
            sb.append(System.currentTimeMillis()).append(',');
            sb.append(type).append(',');
            sb.append(value).append(',');
            sb.append(connectTime != null ? connectTime.getTime() : null).append(',');
            sb.append(pingInterval).append(',');
            sb.append(pingCount).append(',');
            sb.append(onWifi);
            try {
                logger.write(sb.toString());
            } catch (AppException e) {
                Log2.info("writeLog", e);
            }
        }
    }

    // The steps the push threads take (RegisterPushThread, PushLoopThread, PingThread).

    /** RegisterPushThread got an id from the server: the channel is registered. */
    static void onRegistered(ACTPushNotification n) {
        n.registered = true;
    }

    /** Drops the socket, closing it first; the push loop calls this before each (re)connect. */
    final synchronized void cleanupPushConnection() {
        // Synchronized with connectSocket and sendPing, so the socket is not dropped in the middle
        // of a connect or a ping write.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** A fresh connection starts with no pending reconnect request and no ping history. */
    final void resetConnectionState() {
        reconnectRequested = false;
        missedPings = 0;
        goodPings = 0;
    }

    final void cancelTimeAlerts() {
        // The WIFI_TIME_ALERT chain is not cancelled here; it stops on its own once onWifi is
        // false.
        cancelWakeup("TIME_ALERT");
        cancelWakeup("PING_CHECK_TIME_ALERT");
    }

    final void resetPingStatistics() {
        // Clearing pingCount also hides the ping figures in describe until the next ping is
        // counted.
        pingCount = 0;
        pingTotal = 0;
        lastPingSent = null;
        lastPingReceived = null;
    }

    /** Picks up the push id stored by a registration that ran while the loop waited. */
    final void loadServerSettings() {
        try {
            String id = storage.getValue("CT_PUSH_NOTIFICATIONS_ID_STORAGE");
            // A missing stored id leaves the id in memory in place rather than clearing it.
            if (id != null) {
                storedId = id;
            }
        } catch (AppException e) {
            Log2.info("loadServerSettings", e);
        }
    }

    /**
     * The server no longer knows the id: the socket of the old id is dropped (a new registration
     * is already running and starts its own push loop).
     */
    final void resetPushService() {
        // Status is notified last, so the callback sees the socket already dropped.
        cleanupPushConnection();
        cancelTimeAlerts();
        notifyStatus();
    }

    /** A network change asked for a quick reconnect; the loop takes the request here. */
    final void requestNetworkAccessPointSelection() {
        reconnectRequested = false;
        writeLog("reconnect after network change", null);
    }

    /** Ends the current run of answered pings. */
    static void clearPingAlerts(ACTPushNotification n) {
        n.goodPings = 0;
    }

    /**
     * Three answered pings in a row: the interval doubles (PingThread caps it at 15 minutes).
     * The alarm set for the old interval is dropped; PingThread sets the next one.
     */
    static void cancelTimeAlert(ACTPushNotification n) {
        n.cancelWakeup("TIME_ALERT");
        // For example, 60000 becomes 120000, then 240000 after three more answered pings.
        n.pingInterval = n.pingInterval * 2;
    }

    /** The previous ping went unanswered: the interval halves (PingThread keeps it at least 60 s). */
    static void handlePingMiss(ACTPushNotification n) {
        // Integer halving: 180000 becomes 90000.
        n.pingInterval = n.pingInterval / 2;
        n.writeLog("ping not answered", String.valueOf(n.missedPings));
    }
}
