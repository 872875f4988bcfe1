package com.renmeno.mdc.voip;

import android.os.Bundle;
import android.support.v7.LanguageStrings;
import android.view.View;

import com.renmeno.mdc.tatamdm.R;

/**
 * The incoming call, started by ASipBase.startRinging with the caller in BUNDLE_REMOTE_SH1_DEI:
 * answer, reject, or reject with a quick reply; while the answer connects, cancel.
 */
public class CallInActivity extends CallBaseActivity {
	String conversationId;
	private View incomingLayout;
	private View connectingLayout;
	private View cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversationId = getIntent().getStringExtra("BUNDLE_REMOTE_SH1_DEI");
		nameText.setText(conversationId);
		statusText.setText(LanguageStrings.getInstance().incomingCall);

		incomingLayout = findViewById(R.id.incomingLayout);
		connectingLayout = findViewById(R.id.connectingLayout);
		cancelButton = findViewById(R.id.cancelButton);
		findViewById(R.id.answerButton).setOnClickListener(new CallInAnswerClickListener(this));
		findViewById(R.id.rejectButton).setOnClickListener(new CallInHangupClickListener(this));
		findViewById(R.id.quickReplyButton).setOnClickListener(new CallInQuickReplyClickListener(this));
		cancelButton.setOnClickListener(new CallInCancelClickListener(this));
		// Until the call is answered, reject (or cancel) takes the place of hang-up.
		findViewById(R.id.hangupButton).setVisibility(View.GONE);
	}

	/** The answer was pressed: the screen waits for the secured call. */
	void prepareAnswer() {
		incomingLayout.setVisibility(View.GONE);
		connectingLayout.setVisibility(View.VISIBLE);
		statusText.setText(LanguageStrings.getInstance().callSecuringMessage);
	}

	/** Rejects the ringing call and closes. */
	void decline() {
		sip.rejectCall();
		finish();
	}

	/** Cancel was pressed while the answer connects; the cancel command follows. */
	void showCancelling() {
		cancelButton.setEnabled(false);
	}

	@Override
	protected void showConnected(long since) {
		incomingLayout.setVisibility(View.GONE);
		connectingLayout.setVisibility(View.GONE);
		findViewById(R.id.hangupButton).setVisibility(View.VISIBLE);
		super.showConnected(since);
	}
}
