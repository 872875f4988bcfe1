package com.renmeno.mdc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmeno.mdc.tatamdm.R;

/**
 * The launcher screen: starts MDService and waits for it (SplashWaitThread), then the main screen
 * follows and this screen finishes.
 */
public class SplashScreen extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		startService(new Intent(this, MDService.class));
		new SplashWaitThread(this, this).start();
	}
}
