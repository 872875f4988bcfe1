/*
 * Drives the local side of a SIP call on Android: it rings for incoming calls, plays looping call
 * tones from raw resources, routes audio between speaker and headset, and posts or cancels call
 * notifications, while subclasses supply registration, connection and routing. The constructor
 * stores the instance in a static field so init() can run echo calibration on it, and registers
 * the object as a PhoneStateListener so the inCall flag follows the phone's own call state.
 * startRinging is refused while inCall is set. onCallEnded undoes what ringing and tones set up:
 * it releases both players, the audio focus, the vibrator and the ongoing-call notification, then
 * hands the end reason to a HangupThread. Audio focus is requested at most once until it is
 * abandoned, tracked by audioFocusHeld.
 */
package com.renmeno.android.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.renmeno.clientAPI.CallEventListener;
import com.renmeno.clientAPI.CallHandler;
import com.renmeno.mdc.communicator.CommunicatorTabs;
import com.renmeno.mdc.tatamdm.R;
import com.renmeno.mdc.voip.CallInActivity;
import com.renmeno.mdc.voip.CallingActivity;

import java.util.Date;

/**
 * Base class for SIP call handling: ringing, tones, audio routing and call notifications.
 */
public abstract class ASipBase extends PhoneStateListener implements CallHandler {

    /** The handler made last; echo calibration (init) runs on it. */
    private static ASipBase current;

    /**
     * Runs an echo calibration on the current handler; the result is posted as an EchoCalibrationEvent.
     */
    public static void init() {
        // Copies the static into a local so the null check and the call use the same object.
        ASipBase base = current;
        if (base != null) {
            base.startEchoCalibration();
        } else {
            // With no handler yet, an event with every field at its default (delay 0, isStarted
            // and isSucceeded false) is posted, so subscribers still receive a result.
            de.greenrobot.event.EventBus.getDefault().post(new EchoCalibrationEvent());
        }
    }

    /**
     * Enables or disables the CommunicatorTabs component by its class name; DONT_KILL_APP keeps
     * the app process running after the change.
     */
    public static void setCommunicatorEnabled(Context context, boolean enable) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                "com.renmeno.mdc.communicator.CommunicatorTabs"),
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    protected AudioManager audioManager;
    protected AudioRouteController audioRoute;
    protected CallEventListener callEventListener;
    protected Context context;
    /**
     * True only while a focus request has been granted and not yet abandoned; requestAudioFocus
     * sets it and onCallEnded clears it.
     */
    private boolean audioFocusHeld;
    /**
     * Mirrors the telephony call state: set on ringing or off-hook, cleared on idle, and read by
     * startRinging.
     */
    private boolean inCall;
    /**
     * Milliseconds since the epoch, which getCallDuration subtracts from the current time; the
     * constructor sets it to 0 and it is protected so subclasses can update it.
     */
    protected long callStartTime;

    /**
     * Looping ringtone for an incoming call, created in startRinging and released in stopAllAudio.
     */
    private MediaPlayer ringtonePlayer;
    private AppSettingsStore preferences;

    /**
     * Looping tone from playSound; playSound always stops the previous one through stopSound
     * before creating a new one, so at most one tone player is live.
     */
    private MediaPlayer tonePlayer;

    /**
     * The remote sip id, set by startRinging or setRemoteId.
     */
    private String remoteId;

    public ASipBase(Context ctx) {
        // Members
        callStartTime = 0;
        remoteId = null;
        audioFocusHeld = false;
        inCall = false;

        context = ctx;
        // The last constructed handler wins; init() uses it.
        current = this;
        preferences = new AppSettingsStore(ctx);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Make sure the communicator component is enabled
        setCommunicatorEnabled(context, true);

        // Subscribes to call state changes, which arrive in onCallStateChanged; finalize removes
        // the subscription.
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(this, LISTEN_CALL_STATE);

        // audioRoute stays null below Honeycomb, so every use of it in this class checks for null
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioRoute = new AudioRouteController(this);
        }

        // Close call notification if present
        cancelNotification(1040319983);
    }

    @Override
    protected void finalize() {
        // Removes the call-state subscription made in the constructor once the object is
        // collected.
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(this, LISTEN_NONE);
    }

    // //////////////////////////////////////
    //  CallHandler implementation methods //
    // //////////////////////////////////////

    @Override
    public final void setCallEventListener(CallEventListener listener) {
        callEventListener = listener;
    }

    public abstract boolean registerAccount(String username);

    public abstract void isRegistered();

    /**
     * Starts ringing for an incoming call, unless the device is busy with a phone call.
     * @param callee  the remote party's sip id
     * @return 1 if ringing was started, 2 if the device is currently in a phone call
     */
    @Override
    public final int startRinging(String callee) {
        // Starts as the busy result and becomes 1 only once ringing has been set up.
        int result = 2;
        if (!inCall) {
            remoteId = callee;
            int ringerMode = audioManager.getRingerMode();
            // Vibrates in both the normal and the vibrate ringer modes; only silent mode skips it.
            if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    // Alternating off and on durations in milliseconds, starting with a 0 ms
                    // delay; passing repeat index 0 loops the whole pattern until stopAllAudio
                    // cancels the vibrator.
                    long[] pattern = new long[]{0, 500, 110, 500, 110, 450, 110, 200, 110, 170, 40, 450, 110, 200, 110, 170, 40, 500};
                    v.vibrate(pattern, 0); // Repeat the pattern from its start until cancelled
                }
            }

            // Assigned before the try so the field is set even if playback setup fails, and
            // stopAllAudio can still release it.
            ringtonePlayer = new MediaPlayer();
            try {
                requestAudioFocus();

                // If the speaker is on, the route is toggled away from it and the ringtone plays
                // on the voice call stream; otherwise it plays on the ring stream at the ringer
                // volume.
                if (audioRoute != null && audioRoute.isSpeakerOn()) {
                    audioRoute.toggle();
                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                }
                ringtonePlayer.setDataSource(context, Settings.System.DEFAULT_RINGTONE_URI);
                ringtonePlayer.prepare();
                ringtonePlayer.setLooping(true);
                ringtonePlayer.start();
            } catch (Exception e) {
                // A playback failure is only logged; the incoming call screen is still shown and 1
                // is returned.
                Log2.error("failed to play ringtone", e);
            }

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as a
            // service.
            Intent intent = new Intent(context, CallInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("BUNDLE_REMOTE_SH1_DEI", callee);
            context.startActivity(intent);
            result = 1;
        } else if (Log2.isDebugEnabled()) {
            Log2.debug("ASipBase.call: Device currently in a phone call");
        }
        return result;
    }

    public abstract void answerCall();

    @Override
    public void onCallEnded(int reason) throws AppException {
        // Stops the tone player first, then the ringtone, the vibrator and the route; both calls
        // also reset the audio mode to MODE_NORMAL.
        stopSound();
        stopAllAudio();

        if (audioFocusHeld) {
            // Passing null matches the null listener used when the focus was requested.
            audioManager.abandonAudioFocus(null);
            audioFocusHeld = false; // There will be no call focus unless we request it again
        }

        // Tell the call activities that the call has ended
        Intent intent = new Intent("com.renmeno.android.lib.ASipBase");
        // Type 1000 marks this broadcast as the call-ended event.
        intent.putExtra("type", 1000);
        context.sendBroadcast(intent);

        // Removes the ongoing-call notification that showOngoingCallNotification posts under the
        // same id.
        cancelNotification(1040319983);

        // Create and run the disconnect thread
        (new HangupThread(this, reason)).start();
    }

    /**
     * Enables or disables the communicator component.
     * @param state  true to enable the component, false to disable it.
     */
    @Override
    public final void setComponentEnabled(boolean state) {
        setCommunicatorEnabled(context, state);
    }

    /**
     * Plays a tone.
     * @param toneID  1 for ringing, 2 for busy, 3 for ignore
     */
    @Override
    public final void playTone(int toneID) {
        playSound(toneID, false);
    }

    /**
     * Replaces any tone that is playing; an unknown ID only stops the previous tone, and
     * forceLoudspeaker leaves the route untouched even when the speaker is on.
     */
    public final void playSound(int toneID, boolean forceLoudspeaker) {
        try {
            // stopSound declares AppException; it is ignored so that a failed stop does not block
            // the new tone.
            stopSound();
        } catch (AppException ignore) {
        }

        try {
            int resID = -1;
            switch (toneID) {
                case 1:
                    resID = R.raw.ringing;
                    break;
                case 2:
                    resID = R.raw.busy;
                    break;
                case 3:
                    resID = R.raw.ignore;
                    break;
            }
            // Focus is requested only when a tone will actually play.
            if (resID != -1) {
                requestAudioFocus();

                tonePlayer = new MediaPlayer();

                // Example: with the speaker on and forceLoudspeaker false, the route is toggled
                // and the voice call stream is used; with the speaker off and the headset routed,
                // the ring stream is used; in every other case the voice call stream is used.
                if (audioRoute != null && audioRoute.isSpeakerOn() && !forceLoudspeaker) {
                    audioRoute.toggle();
                    tonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    if (isHeadsetRouted()) {
                        tonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    } else {
                        tonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    }
                }
                // Builds an android.resource URI from the package name and the raw resource id so
                // MediaPlayer can open the bundled tone.
                tonePlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resID));
                tonePlayer.prepare();
                // Tones loop until stopSound is called, so callers must stop them.
                tonePlayer.setLooping(true);
                tonePlayer.start();
            }
        } catch (Exception e) {
            Log2.error("playSound", e);
        }
    }

    public final void stopSound() throws AppException {
        // Resets the audio mode even when no tone is playing.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (tonePlayer != null) {
            // stop and release are guarded separately so that release still runs when stop fails.
            try {
                tonePlayer.stop();
            } catch (Exception ignore) {
            }
            try {
                tonePlayer.release();
            } catch (Exception ignore) {
            }
        }
        tonePlayer = null;
    }

    @Override
    public final void showMissedCallNotification(String title, String description) {
        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_missed_call)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true);

// Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, CommunicatorTabs.class);
// Opens the call log
        notifyIntent.putExtra("BUNDLE_SHOW_CALLLOG", true);

// Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Puts the parent activities declared for CommunicatorTabs beneath it, so Back from the
        // call log leads up through them.
        stackBuilder.addParentStack(CommunicatorTabs.class);
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every missed call
        // and refreshes its extras.
        PendingIntent notifyPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(notifyPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a newer missed-call notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(1900742675, builder.build());
    }

    /**
     * Cancels a notification.
     * @param nid  the notification Id to cancel
     */
    @Override
    public final void cancelNotification(int nid) {
        NotificationManager nm = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
        nm.cancel(nid);
    }

    /**
     * Tracks the phone's call state.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Any other state is ignored.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                inCall = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                inCall = true;
                // When the phone goes off-hook while the SIP call is not connecting, answerCall is
                // called; what that does depends on the subclass.
                if (!isConnecting()) {
                    answerCall();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                // An exception from onPhoneRinging is dropped so that the listener callback always
                // returns normally.
                try {
                    onPhoneRinging();
                } catch (AppException ignore) {
                }
                break;
        }
    }

    /** A phone call rings while a secure call may be under way. */
    public abstract void onPhoneRinging() throws AppException;

    /** Measures the echo of the media path and posts an EchoCalibrationEvent with the result. */
    public abstract void startEchoCalibration();

    /** Ends the echo calibration and gives the audio back. */
    public abstract void stopEchoCalibration();

    public final AudioRouteController getAudioRoute() {
        return audioRoute;
    }

    /** Ends the call with the voice server (runs on the HangupThread). */
    protected abstract void disconnect(int reason);

    public abstract boolean isConnecting();

    public abstract boolean isConnected();

    public abstract boolean isMuted();

    public abstract void switchAudioRoute();

    public abstract boolean isHeadsetRouted();

    public abstract String getCallerId();

    public final String getRemoteId() {
        return remoteId;
    }

    public final void setRemoteId(String id){
        remoteId=id;
    }

    public final String getCallDuration() {
        // Example: a call started 125,000 ms ago gives 125 s, which is formatted as 02:05.
        return DateUtils.formatElapsedTime((new Date().getTime() - callStartTime) / 1000);
    }

    public final void rejectCall() {
        try {
            // Runs the full end-of-call cleanup with reason 6 rather than a separate path.
            onCallEnded(6); // end reason: rejected
        } catch (AppException e) {
            Log2.error("rejectCall hangUp", e);
        }
    }

    public final void adjustVolume(int direction) {
        // A negative direction lowers the voice call volume; zero or a positive value raises it,
        // and the system volume UI is shown.
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction<0?AudioManager.ADJUST_LOWER:AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public final boolean isSpeakerOn() {
        return audioRoute != null && audioRoute.isSpeakerOn();
    }

    /**
     * Resets the route controller first, then calls switchAudioRoute only when the requested state
     * differs from isHeadsetRouted().
     */
    public final void setSpeakerOn(boolean on) {
        if (audioRoute != null) {
            audioRoute.reset();
        }
        if (on != isHeadsetRouted()) {
            switchAudioRoute();
        }
    }

    public final void toggleSpeaker() {
        if (audioRoute != null) {
            audioRoute.toggle();
        }
    }

    public final boolean isBluetoothOn() {
        return audioRoute != null && audioRoute.isBluetoothOn();
    }

    /**
     * Static so it works without a handler instance; it passes the remote id and the call state as
     * extras.
     */
    public static void startCallingActivity(Context context, String remoteId, int callState) {
        Intent intent = new Intent(context, CallingActivity.class);
        intent.putExtra("BUNDLE_REMOTE_DEI", remoteId);
        intent.putExtra("BUNDLE_STATUS", callState);
        context.startActivity(intent);
    }

    /**
     * Uses the id that the constructor and onCallEnded cancel, so a new call notification replaces
     * the old one; because it is ongoing and not auto-cancelled, it stays until it is cancelled by
     * that id, and showTimer adds a running chronometer.
     */
    public final void showOngoingCallNotification(String title, String text, PendingIntent ni, boolean showTimer) {
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_phone_icon);
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        mBuilder.setUsesChronometer(showTimer);
        mBuilder.setContentIntent(ni);

        // Builds the notification and issues it.
        mNotifyMgr.notify(1040319983, mBuilder.build());
    }

    public final void setEchoCancellation(boolean aec) {
        // Stored flag read by isEchoCancellation, which reports true until the flag is first set.
        preferences.setFlag("ECHO_CANCELLATION_STORAGE", aec);
    }

    public final boolean isEchoCancellation() {
        return preferences.getFlag("ECHO_CANCELLATION_STORAGE", true); // Defaults to true
    }

    /**
     * Undoes startRinging: it resets the audio mode to normal, releases the ringtone and cancels
     * the vibration pattern.
     */
    protected final void stopAllAudio() {
        audioManager.setMode(AudioManager.MODE_NORMAL);

        if (ringtonePlayer != null) {
            try {
                ringtonePlayer.stop();
            } catch (Exception ignore) {
            }
            try {
                ringtonePlayer.release();
            } catch (Exception ignore) {
            }
        }
        ringtonePlayer = null;

        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        // Only when the speaker is off; passing isHeadsetRouted() makes setSpeakerOn reset the
        // route controller, and it switches the route only if that value differs on its second
        // call.
        if (audioRoute != null && !audioRoute.isSpeakerOn()) {
            setSpeakerOn(isHeadsetRouted());
        }
    }

    private void requestAudioFocus() {
        if (!audioFocusHeld) {
            // Asks for transient focus on the voice call stream; the flag stays false when the
            // request is not granted, so the next call asks again.
            audioFocusHeld = audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    public static final class CallQualityEvent {
        public boolean isGood;
        public float score;
    }

    /**
     * Result of echo calibration; init posts one with default fields when no handler exists.
     */
    public static final class EchoCalibrationEvent {
        public int delay;
        public boolean isStarted;
        public boolean isSucceeded;
    }
}
