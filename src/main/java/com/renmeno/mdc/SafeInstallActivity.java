/*
 * Lets the user install a downloaded package either through a store route or locally, using the
 * file path and download server name from the launching intent's extras. Without extras it logs a
 * warning and finishes. A receiver for the action "com.renmeno.mdc.SafeInstallActivity" is
 * registered in onResume and removed in onStop. The receiverRegistered flag keeps it from being
 * registered twice or unregistered when absent. showProgress and hideProgress share one dialog
 * reference under the instance lock.
 */
package com.renmeno.mdc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.Log2;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.renmeno.android.lib.common.ACTPushNotification;
import com.renmeno.mdc.tatamdm.R;

public class SafeInstallActivity extends Activity
{
	private BroadcastReceiver installReceiver = new InstallResultReceiver(this);
	private boolean receiverRegistered = false;
	private ProgressDialog progressDialog;

	String filePath;

	String downloadServerName;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.safe_install);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			filePath = extras.getString("PARAM_FILE_PATH");
			downloadServerName = extras.getString("PARAM_DOWNLOAD_SERVER_NAME");
			TextView title = (TextView)findViewById(R.id.installTitle);
			// Uses the title resource id from PARAM_TITLE_RES_ID, or R.string.install_extra when
			// that extra is absent.
			title.setText(extras.getInt("PARAM_TITLE_RES_ID", R.string.install_extra));
			Button storeInstall = (Button)findViewById(R.id.installStoreButton);
			// The store button gets a listener only when both ACTPushNotification checks pass;
			// otherwise it gets visibility 8 and no listener.
			if (ACTPushNotification.hasMarketApp(this) && ACTPushNotification.hasGoogleAccount(this))
				storeInstall.setOnClickListener(new StoreInstallClickListener(this, extras));
			else
				storeInstall.setVisibility(8);
			Button localInstall = (Button)findViewById(R.id.installLocalButton);
			localInstall.setOnClickListener(new LocalInstallClickListener(this));
		}
		else
		{
			Log2.warn("SafeInstallActivity empty bundle");
			finish();
		}
	}

	public void onResume()
	{
		super.onResume();
		if (!receiverRegistered)
		{
			registerReceiver(installReceiver, new IntentFilter("com.renmeno.mdc.SafeInstallActivity"));
			receiverRegistered = true;
		}
	}

	protected void onStop()
	{
		if (receiverRegistered)
		{
			unregisterReceiver(installReceiver);
			receiverRegistered = false;
		}
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key code 4 is consumed and ignored, so it cannot leave this screen; all other keys get
		// the default handling.
		if (keyCode == 4)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	final synchronized void showProgress(String message)
	{
		// Creates a dialog only when none exists, so repeated calls keep the first message.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, "", message);
	}

	/**
	 * Exceptions during dismissal are swallowed. The reference is cleared either way, so the next
	 * showProgress builds a fresh dialog.
	 */
	final synchronized void hideProgress()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception exception)
		{}
		progressDialog = null;
	}
}
