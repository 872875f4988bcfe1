package com.renmeno.mdc.voip;

import android.os.Bundle;
import android.support.v7.LanguageStrings;
import android.view.View;

/**
 * The outgoing and ongoing call: BUNDLE_REMOTE_DEI is the other party and BUNDLE_STATUS the call
 * status (1 ringing there, with the ringing tone; 2 busy, with the busy tone; 3 talking).
 */
public class CallingActivity extends CallBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String remoteId = getIntent().getStringExtra("BUNDLE_REMOTE_DEI");
		int status = getIntent().getIntExtra("BUNDLE_STATUS", 1);
		nameText.setText(remoteId);
		findViewById(com.renmeno.mdc.tatamdm.R.id.incomingLayout).setVisibility(View.GONE);

		if (status == 3) {
			showConnected(sip.getCallStartTime());
		} else if (savedInstanceState == null) {
			statusText.setText(LanguageStrings.getInstance().outgoingCall);
			sip.playTone(status == 2 ? 2 : 1);
		}
	}
}
