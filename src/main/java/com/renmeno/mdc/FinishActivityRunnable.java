/*
 * Finishes the thread's splash screen; SplashWaitThread posts it to the UI thread after starting
 * MDActivity.
 */
package com.renmeno.mdc;

final class FinishActivityRunnable implements Runnable
{

	FinishActivityRunnable(SplashWaitThread thread)
	{
		super();
		this.thread = thread;
	}

	public final void run()
	{
		this.thread.splashScreen.finish();
	}

	final SplashWaitThread thread;
}
