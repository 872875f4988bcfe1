/*
 * Screen shown while a service package is fetched and installed: it reads a file path from the
 * extras, hides the store install button, shows a progress dialog and starts
 * PermissionDownloadThread at once, with the local install button wired to InstallClickListener.
 * Completion broadcasts arrive through InstallCompleteReceiver, registered on a custom action
 * between onResume and onStop, and on each resume the activity closes itself once CTService
 * reports the service as installed. The back key is swallowed, so the screen leaves only through
 * finish.
 */
package com.renmeno.mdc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import android.support.v7.Log2;
import com.renmeno.android.lib.AppUtils;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.mdc.tatamdm.R;

/**
 * Activity that is shown while the CT service is downloaded and installed.
 * The back key is ignored while it is shown.
 *
 */
public class CTServiceInstallActivity extends Activity {
    
    private ProgressDialog progressDialog;
	
	String downloadPath;   //file path passed in the bundle
	
	/**
	 * Appends the version code of the "android" package to the download server string; for version
	 * 23 the result ends in "/?id=CTRemoteControlService23".
	 */
	static String getDownloadUrl(CTServiceInstallActivity activity) {
		int version = AppUtils.getPackageVersion(activity, "android");
		return activity.getResources().getString(R.string.download_server) + "/?id=CTRemoteControlService" + version;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.safe_install);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			downloadPath = extras.getString("BROADCAST_FILE_PATH");
			
			//set title text
			((TextView)findViewById(R.id.installTitle)).setText(R.string.install_ct_service);
			//hide install from store button
			Button installStore = ((Button)findViewById(R.id.installStoreButton));
			installStore.setVisibility(View.GONE);
			//set download and install button listener
			((Button)findViewById(R.id.installLocalButton)).setOnClickListener(new InstallClickListener(this));
			
			String msgProgress = getResources().getString(R.string.install_ct_service_download);
			showProgress(msgProgress); 
			new PermissionDownloadThread(this).start();
		}else{ 
			//close if we receive an empty bundle
			Log2.warn("CTServiceInstallActivity empty bundle");
			// With no extras there is no file path, so the screen closes before any download
			// starts.
			finish();
		}
	}
	
	/**
	 * Created with this activity when the instance is built, so one receiver object is reused
	 * across every register and unregister cycle.
	 */
	private BroadcastReceiver installReceiver = new InstallCompleteReceiver(this);
	
	private boolean receiverRegistered = false;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The flag keeps the receiver from being registered twice; onStop clears it, so each
		// return to the foreground registers it again.
		if (!receiverRegistered) { 
		    registerReceiver(installReceiver, new IntentFilter("com.renmeno.mdc.CTServiceInstallActivity"));
		    receiverRegistered = true;
		}
		
	    // Checked on every resume, for example after coming back from the system installer, so a
	    // finished install closes the screen.
	    if (CTService.getInstance().isInstalled()) {
		    finish();
	    }
	}
	
	@Override
	protected void onStop() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the flag guards the call.
		if (receiverRegistered) {
		    unregisterReceiver(installReceiver);
			receiverRegistered = false;
		}
	    super.onStop();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	dismissProgress(); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// ignore back key
    		result = true;
    	}
    	else {
            result = super.onKeyDown(keyCode, event);
        }
    	return result;
	}

	/**
	 * Creates a dialog only when none exists, so repeated calls never stack dialogs.
	 */
	private synchronized void showProgress(String message) {
		if (progressDialog == null) {
		    progressDialog = ProgressDialog.show(this, "", message);
	    }
    }
    
	/**
	 * The field is reset to null even when the dialog was not showing, so a later showProgress
	 * creates a fresh one.
	 */
	synchronized final void dismissProgress() {
    	if ((progressDialog != null) && progressDialog.isShowing()) {
    		progressDialog.dismiss();
        }
		progressDialog = null;
	}
}
