package com.renmeno.android.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.dr;
import android.support.v7.ds;

import com.renmeno.clientAPI.SipHandler;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;
import com.renmeno.mdc.voip.CallingActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * The SIP handler: keeps a signalling link to the voice server (host and port from R.string.sip_server_host
 * and sip_server_port), places and answers calls on it and turns the server's call states into
 * ASipBase's ringing, tones, notifications and call ends.
 *
 * Link protocol, one line each way: REGISTER user / REGISTERED | FAILED; CALL callee aec / STATUS n;
 * ANSWER caller aec / CONNECTED; ECHO / ECHO delay; and BYE reason, CANCEL, RINGING, BUSY, MUTE 0|1,
 * PAUSE 0|1, FORWARD target from the device. The server pushes INCOMING caller, ANSWERED, REJECTED,
 * ENDED and CANCELLED (the caller gave up while it rang here).
 */
public final class ASipHandler extends ASipBase implements SipHandler {
	/** Call end reasons; the first five are decided on this device and told to the server. */
	public static final int END_HANGUP = 1;
	public static final int END_ABORTED = 5;
	public static final int END_REJECTED = 6;
	public static final int END_CANCELLED = 7;
	public static final int END_BUSY = 4;
	public static final int END_REMOTE = 2;
	public static final int END_MISSED = 3;
	public static final int END_FORWARDED = 8;
	public static final int END_REMOTE_REJECTED = 10;

	/** Events given to the CallEventListener (value: the call's start time where it has one). */
	public static final int EVENT_CONNECTED = 3;
	public static final int EVENT_PAUSED = 4;
	public static final int EVENT_RESUMED = 5;

	private static final int IDLE = 0;
	private static final int CALLING = 1;
	private static final int RINGING_IN = 2;
	private static final int CONNECTING = 3;
	private static final int CONNECTED = 4;

	private final String host;
	private final int port;
	private final int slowMillis;
	private final String user;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
	private final Object requestLock = new Object();

	private Socket socket;
	private PrintWriter out;
	private volatile boolean registered;
	private volatile int state = IDLE;
	private volatile boolean cancelled;
	private volatile boolean muted;
	private volatile boolean paused;
	/** The call under way, for the call log: placed here or not, and when it began. */
	private volatile boolean outgoing;
	private volatile long began;

	public ASipHandler(Context ctx) {
		super(ctx);
		Resources res = ctx.getResources();
		host = res.getString(R.string.sip_server_host);
		port = Integer.parseInt(res.getString(R.string.sip_server_port));
		slowMillis = Integer.parseInt(res.getString(R.string.sip_slow_network_ms));
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		user = id != null ? id : "device";
		// Registered from the start, so that calls to this device reach it.
		new Thread("sip-register") {
			@Override
			public void run() {
				connect();
			}
		}.start();
	}

	// ////////////////////
	//  Placing a call   //
	// ////////////////////

	/**
	 * Places a call and gives the call status: 1 ringing, 2 busy, 7 registration failed, 9 cancelled,
	 * 11 the server answered too slowly for a usable call; anything else failed.
	 */
	public int call(String number) {
		cancelled = false;
		if (!registerAccount(number)) {
			return 7;
		}
		if (state != IDLE) {
			return 0;
		}
		state = CALLING;
		outgoing = true;
		began = System.currentTimeMillis();
		int status = 0;
		synchronized (requestLock) {
			replies.clear();
			try {
				send("CALL " + number + " " + (isEchoCancellation() ? 1 : 0));
				long deadline = System.currentTimeMillis() + slowMillis;
				String reply = null;
				while (reply == null && !cancelled && System.currentTimeMillis() < deadline) {
					reply = replies.poll(50, TimeUnit.MILLISECONDS);
				}
				if (cancelled) {
					send("CANCEL");
					status = 9;
				} else if (reply == null) {
					send("CANCEL");
					status = 11;
				} else if (reply.startsWith("STATUS ")) {
					status = Integer.parseInt(reply.substring(7).trim());
				}
			} catch (Exception e) {
				Log2.error("ASipHandler.call", e);
			}
		}
		if (status != 1 && status != 2) {
			state = IDLE;
		}
		return status;
	}

	/**
	 * Registers with the voice server for a call with the given party. When that party's call is
	 * ringing here, this answers it.
	 */
	@Override
	public boolean registerAccount(String username) {
		if (!connect()) {
			return false;
		}
		if (state == RINGING_IN && username != null && username.equals(getRemoteId())) {
			if (cancelled) {
				return false;
			}
			state = CONNECTING;
			stopAllAudio();
			String reply = request("ANSWER " + username + " " + (isEchoCancellation() ? 1 : 0), 5000);
			if (cancelled || state != CONNECTING) {
				return false;
			}
			if (!"CONNECTED".equals(reply)) {
				endOnMain(END_REMOTE);
				return false;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onConnected();
				}
			});
		} else if (state == IDLE) {
			setRemoteId(username);
		}
		return true;
	}

	@Override
	public void isRegistered() {
		connect();
	}

	/** Command 9 from the screens: gives up the call being placed or answered. */
	public void cancel() {
		cancelled = true;
		if (state == CONNECTING || state == RINGING_IN) {
			endOnMain(END_CANCELLED);
		}
	}

	// ////////////////////
	//  During a call    //
	// ////////////////////

	public void setMuted(boolean mute) {
		muted = mute;
		audioManager.setMicrophoneMute(mute);
		sendQuietly("MUTE " + (mute ? 1 : 0));
	}

	@Override
	public boolean isMuted() {
		return muted;
	}

	public long getCallStartTime() {
		return callStartTime;
	}

	public boolean isPaused() {
		return paused;
	}

	/** Puts the call on hold and back. */
	public void setPaused(boolean pause) {
		paused = pause;
		sendQuietly("PAUSE " + (pause ? 1 : 0));
		if (callEventListener != null) {
			callEventListener.onEvent(pause ? EVENT_PAUSED : EVENT_RESUMED, callStartTime);
		}
	}

	/** Hands the other party over to the target; this device leaves the call. */
	public void forward(String target) {
		if (state != IDLE && target != null && target.length() > 0) {
			sendQuietly("FORWARD " + target);
			endOnMain(END_FORWARDED);
		}
	}

	@Override
	public void answerCall() {
		// A phone call was picked up: a secure call under way gives way to it.
		if (state == CONNECTED || state == RINGING_IN || state == CALLING) {
			Log2.info(LanguageStrings.getInstance().multipleCallsAborted);
			endOnMain(END_ABORTED);
		}
	}

	@Override
	public void onPhoneRinging() throws AppException {
		// A ringing phone call wins over a secure call that is still ringing here.
		if (state == RINGING_IN) {
			send("BYE " + END_ABORTED);
			onCallEnded(END_BUSY);
		}
	}

	@Override
	public boolean isConnecting() {
		return state == CONNECTING;
	}

	@Override
	public boolean isConnected() {
		return registered;
	}

	@Override
	public void switchAudioRoute() {
		if (audioRoute != null) {
			audioRoute.toggle();
		}
	}

	@Override
	public boolean isHeadsetRouted() {
		return audioManager.isWiredHeadsetOn();
	}

	@Override
	public String getCallerId() {
		return user;
	}

	@Override
	protected void disconnect(int reason) {
		if (state != IDLE && (reason == END_HANGUP || reason == END_ABORTED || reason == END_REJECTED || reason == END_CANCELLED)) {
			sendQuietly("BYE " + reason);
		}
		int ended = state;
		state = IDLE;
		paused = false;
		if (muted) {
			muted = false;
			audioManager.setMicrophoneMute(false);
		}
		if (callEventListener != null) {
			callEventListener.onResult(true, String.valueOf(reason));
		}
		if (ended != IDLE) {
			logCall(ended == CONNECTED, reason);
		}
	}

	/**
	 * Records the call that ends in the call log: the other party, when it began, outgoing (1) or
	 * incoming (2), how long it was connected, and its end: 1 answered, 6 rejected here, 3 not
	 * answered (a missed call when it came in).
	 */
	private void logCall(boolean answered, int reason) {
		ds call = new ds();
		call.id = getRemoteId();
		dr entry = new dr();
		entry.date = new Date(began);
		entry.initiator = outgoing ? 1 : 2;
		entry.lenMilli = answered ? System.currentTimeMillis() - callStartTime : 0;
		entry.endState = answered ? 1 : reason == END_REJECTED ? END_REJECTED : 3;
		call.entries.add(entry);
		MDService.getInstance().getController().getMessagesDatabase().addCallLog(call);
	}

	// ////////////////////
	//  Echo calibration //
	// ////////////////////

	@Override
	public void startEchoCalibration() {
		ASipBase.EchoCalibrationEvent event = new ASipBase.EchoCalibrationEvent();
		if (state == IDLE && connect()) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			String reply = request("ECHO", 5000);
			if (reply != null && reply.startsWith("ECHO ")) {
				event.delay = Integer.parseInt(reply.substring(5).trim());
				event.isStarted = event.delay >= 0;
				event.isSucceeded = event.delay == 0;
			}
		}
		EventBus.getDefault().post(event);
	}

	@Override
	public void stopEchoCalibration() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	// ////////////////////
	//  Server link      //
	// ////////////////////

	private synchronized boolean connect() {
		if (registered && socket != null && !socket.isClosed()) {
			return true;
		}
		try {
			closeLink();
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 2000);
			socket = s;
			out = new PrintWriter(s.getOutputStream(), true);
			final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			new Thread("sip-link") {
				@Override
				public void run() {
					read(in);
				}
			}.start();
			registered = "REGISTERED".equals(request("REGISTER " + user, 3000));
		} catch (Exception e) {
			Log2.error("ASipHandler.connect " + host + ":" + port, e);
			registered = false;
		}
		return registered;
	}

	private synchronized void closeLink() {
		registered = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception ignore) {
			}
		}
		socket = null;
		out = null;
	}

	private String request(String line, long timeoutMillis) {
		synchronized (requestLock) {
			replies.clear();
			try {
				send(line);
				return replies.poll(timeoutMillis, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				Log2.error("ASipHandler.request " + line, e);
				return null;
			}
		}
	}

	private void send(String line) throws AppException {
		PrintWriter w = out;
		if (w == null) {
			throw new AppException("no link to the voice server");
		}
		synchronized (w) {
			w.println(line);
		}
	}

	private void sendQuietly(String line) {
		try {
			send(line);
		} catch (AppException e) {
			Log2.error("ASipHandler.send " + line, e);
		}
	}

	private void read(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				final String msg = line.trim();
				if (msg.equals("REGISTERED") || msg.equals("FAILED") || msg.equals("CONNECTED") || msg.startsWith("STATUS ")
						|| msg.startsWith("ECHO ")) {
					replies.add(msg);
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onServerEvent(msg);
						}
					});
				}
			}
		} catch (Exception e) {
			Log2.warn("ASipHandler link closed", e);
		}
		registered = false;
		if (state != IDLE) {
			endOnMain(END_REMOTE);
		}
	}

	/** Runs on the main thread. */
	private void onServerEvent(String msg) {
		if (msg.startsWith("INCOMING ")) {
			String caller = msg.substring(9).trim();
			if (state != IDLE) {
				sendQuietly("BUSY");
			} else if (startRinging(caller) == 1) {
				state = RINGING_IN;
				outgoing = false;
				began = System.currentTimeMillis();
				cancelled = false;
				sendQuietly("RINGING");
			} else {
				sendQuietly("BUSY");
			}
		} else if (msg.equals("ANSWERED") && state == CALLING) {
			try {
				stopSound();
			} catch (AppException ignore) {
			}
			onConnected();
		} else if (msg.equals("REJECTED") && state != IDLE) {
			end(END_REMOTE_REJECTED);
		} else if (msg.equals("ENDED") && state != IDLE) {
			end(END_REMOTE);
		} else if (msg.equals("CANCELLED") && state == RINGING_IN) {
			String caller = getRemoteId();
			end(END_MISSED);
			showMissedCallNotification(LanguageStrings.getInstance().missedCall, caller);
		}
	}

	private void onConnected() {
		state = CONNECTED;
		callStartTime = System.currentTimeMillis();
		Intent intent = new Intent(context, CallingActivity.class);
		intent.putExtra("BUNDLE_REMOTE_DEI", getRemoteId());
		intent.putExtra("BUNDLE_STATUS", 3);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		showOngoingCallNotification(LanguageStrings.getInstance().currentCall, getRemoteId(), pi, true);
		if (callEventListener != null) {
			callEventListener.onEvent(EVENT_CONNECTED, callStartTime);
		}
	}

	private void endOnMain(final int reason) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				end(reason);
			}
		});
	}

	private void end(int reason) {
		try {
			onCallEnded(reason);
		} catch (AppException e) {
			Log2.error("ASipHandler.end", e);
		}
	}
}
