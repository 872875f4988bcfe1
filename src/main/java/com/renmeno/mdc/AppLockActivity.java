/*
 * Shows a password prompt in front of another app, reusing the setpassword layout with the second
 * input and the progress bar hidden and the labels swapped for the forbidden-application texts.
 * The expected password and the target package name come from the launching intent's extras; the
 * access button hands this activity and the input field to UnlockAppClickListener, and cancel goes
 * to GoHomeClickListener. The finishing flag decides whether onPause relaunches the screen, so a
 * path that closes it on purpose must set the flag first. AppProcessManager.returnToSelf is true
 * while a prompt is built and is cleared in onDestroy.
 */
package com.renmeno.mdc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.Log2;
import android.support.v7.LanguageStrings;
import com.renmeno.android.lib.common.AppProcessManager;
import com.renmeno.mdc.tatamdm.R;

/**
 * Start this activity for a specified app to ask for the password to launch the application.
 *
 */
public class AppLockActivity extends Activity {
	
	String lockAppId;
	String password;
	boolean finishing = false;
	
	/**
	 * Sets the flag that stops onPause from relaunching this screen; always returns true.
	 */
	static boolean markFinishing(AppLockActivity activity) {
		activity.finishing = true;
		return true;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		
		// With no extras there is no password or package to work with, so the activity marks
		// itself finishing and closes instead of building the prompt.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			password = extras.getString("BUNDLE_PASSWORD_STR");
	        lockAppId = extras.getString("BUNDLE_LOCK_APP_ID");

		   ((TextView)findViewById(R.id.setpasswordTitle)).setText(LanguageStrings.getInstance().forbiddenApplication);
		   ((TextView)findViewById(R.id.passwordDetailStr)).setText(LanguageStrings.getInstance().forbiddenApplicationMessage);
		   
		   EditText firstPasswordInput = (EditText)findViewById(R.id.firstPasswordInput);
		   firstPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		   firstPasswordInput.setHint(LanguageStrings.getInstance().password);
		   
		   ((EditText)findViewById(R.id.secondPasswordInput)).setVisibility(View.GONE);
		   
		   ((ProgressBar)findViewById(R.id.progressBar)).setVisibility(View.GONE);
		   
		   Button setPasswordButton = (Button)findViewById(R.id.setPasswordButton);
		   setPasswordButton.setText(LanguageStrings.getInstance().access);
		   setPasswordButton.setOnClickListener(new UnlockAppClickListener(this, firstPasswordInput));
		   
		   Button cancelButton = (Button)findViewById(R.id.canceldButton);
		   cancelButton.setText(LanguageStrings.getInstance().cancel);
		   cancelButton.setOnClickListener(new GoHomeClickListener(this));
		   
		   // Set only when the prompt was built; onDestroy resets it to false.
		   AppProcessManager.returnToSelf = true;
		}else{
			//close if we receive an empty bundle
			Log2.warn("AppLockActivity empty bundle");
			finishing =true;
			finish();
		}
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		// Relaunching with the same intent keeps the same password and package extras, so the
		// prompt comes back until a path marks it finishing.
		if(!finishing){
		    //keep the lock screen in front until it is dismissed
			startActivity(getIntent());
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	AppProcessManager.returnToSelf =false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        
        // The order matters: finishing is set before going home so the pause caused by the home
        // screen does not relaunch the prompt, then the locked app's background processes are
        // killed and the activity closes. The key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finishing = true;
            goHome();
            killApp(lockAppId);
            finish();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
	final void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * killBackgroundProcesses takes a package name and needs the KILL_BACKGROUND_PROCESSES
	 * permission; returnToHome is set before the call.
	 */
	final void killApp(String lockAppId) {
		AppProcessManager.returnToHome = true;
		((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(lockAppId);
	}
}
