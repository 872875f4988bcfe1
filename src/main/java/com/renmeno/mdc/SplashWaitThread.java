/*
 * Waits for MDService and its controller to exist, checking every 500 ms. It then starts
 * MDActivity and finishes the splash screen on the UI thread.
 */
package com.renmeno.mdc;

import android.content.Intent;

final class SplashWaitThread extends Thread
{
	final SplashScreen splashScreen;

	SplashWaitThread(SplashScreen splashScreen, SplashScreen context)
	{
		super();
		this.splashScreen = splashScreen;
		this.context = context;
	}

	public final void run()
	{
		int counter = 0;
		// The counter ends the wait after seven waits of up to 500 ms each (0 through 3000 pass,
		// 3500 stops), even if the service never appears.
		while ((MDService.getInstance() == null || MDService.getInstance().getController() == null) && counter <= 3000)
		{
			try
			{
				synchronized (this)
				{
					this.wait(500);
					counter = counter + 500;
				}
			}
			catch (InterruptedException ex)
			{
			}
		}
		Intent intent = new Intent();
		intent.setClass(this.context, MDActivity.class);
		this.splashScreen.startActivity(intent);
		this.splashScreen.runOnUiThread(new FinishActivityRunnable(this));
	}

	final SplashScreen context;
}
