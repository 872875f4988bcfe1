/*
 * Builds the shared call window: it shows over the lock screen and keeps the screen on, fetches
 * the SIP handler from the service, wires the record, select, audio route, forward and hang-up
 * buttons, and registers a receiver for ASipBase's broadcast. Call events from the handler are
 * applied on the UI thread: connected reveals the controls and starts the timer, while paused and
 * resumed change the status line. The screen closes when the broadcast carries type 1000 or after
 * hangUp.
 */
package com.renmeno.mdc.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.AudioRouteMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeno.android.lib.ASipHandler;
import com.renmeno.clientAPI.CallEventListener;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;

/**
 * What the incoming and the calling screen share: the party, the call state and timer, the call
 * controls, forwarding, hang-up, and closing when ASipBase broadcasts the end of the call.
 */
public abstract class CallBaseActivity extends AppCompatActivity implements CallEventListener {
	protected ASipHandler sip;
	protected TextView nameText;
	protected TextView statusText;
	protected Chronometer timer;
	protected View controlsLayout;
	private EditText forwardInput;
	private CallControls callControls;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private final BroadcastReceiver endReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("type", 0) == 1000) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show-when-locked and turn-screen-on let the call screen appear over the lock screen;
		// keep-screen-on holds the screen on during the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.call_screen);
		sip = (ASipHandler) MDService.getInstance().getController().getSip();
		callControls = new CallControls(sip);

		nameText = (TextView) findViewById(R.id.callName);
		statusText = (TextView) findViewById(R.id.callStatus);
		timer = (Chronometer) findViewById(R.id.callTimer);
		controlsLayout = findViewById(R.id.controlsLayout);
		forwardInput = (EditText) findViewById(R.id.forwardTarget);

		findViewById(R.id.recordButton).setOnClickListener(new CallBaseRecordClickListener(this));
		findViewById(R.id.selectButton).setOnClickListener(new CallBaseSelectClickListener(this));
		findViewById(R.id.toggleButton).setOnClickListener(new CallBaseToggleClickListener(this, new AudioRouteMenu(this, sip)));
		findViewById(R.id.forwardButton).setOnClickListener(new CallBaseForwardClickListener(this));
		findViewById(R.id.hangupButton).setOnClickListener(new CallHangupClickListener(this));

		IntentFilter filter = new IntentFilter("com.renmeno.android.lib.ASipBase");
		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts out of this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(endReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(endReceiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set on every resume, so this screen takes the handler's events back
		// after any other listener was set.
		sip.setCallEventListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(endReceiver);
		super.onDestroy();
	}

	public CallControls getCallControls() {
		return callControls;
	}

	/** The party typed in the forward field, read when forward is pressed. */
	public String getForwardTarget() {
		return forwardInput.getText().toString().trim();
	}

	public void forwardTo(String target) {
		sip.forward(target);
	}

	/** Ends the call from this side. */
	void hangUp() {
		try {
			// If ending the call fails, the error is only logged; the screen closes either way.
			sip.onCallEnded(ASipHandler.END_HANGUP);
		} catch (AppException e) {
			Log2.error("CallBaseActivity hangUp", e);
		}
		finish();
	}

	/** Both parties talk: the controls and the running call time show. */
	protected void showConnected(long since) {
		statusText.setText(LanguageStrings.getInstance().currentCall);
		controlsLayout.setVisibility(View.VISIBLE);
		timer.setVisibility(View.VISIBLE);
		// since is a wall-clock start time in milliseconds, turned into the chronometer's
		// elapsed-realtime base: a call connected 90000 ms ago gives base = elapsedRealtime() -
		// 90000, so the timer starts at 01:30.
		timer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - since));
		timer.start();
	}

	@Override
	public void onEvent(final int eventType, final long value) {
		// Views may only be changed on the UI thread, so each event is handled there whatever
		// thread reported it; other event types change nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (eventType == ASipHandler.EVENT_CONNECTED) {
					showConnected(value);
				} else if (eventType == ASipHandler.EVENT_PAUSED) {
					statusText.setText(LanguageStrings.getInstance().callPaused);
				} else if (eventType == ASipHandler.EVENT_RESUMED) {
					statusText.setText(LanguageStrings.getInstance().callResumed);
				}
			}
		});
	}

	@Override
	public void onResult(boolean stopped, String message) {
		// The end of the call reaches the screen as ASipBase's broadcast.
	}
}
