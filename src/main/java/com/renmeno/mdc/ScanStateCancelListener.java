package com.renmeno.mdc;

import android.view.View;

import com.renmeno.android.lib.common.ScanState;

/**
 * Cancel of the scan prompt: sets the shared scan state to -1 (dismissed) and wakes whoever waits on it.
 */
final class ScanStateCancelListener implements View.OnClickListener
{
	final MDActivity activity;
	final ScanState state;

	ScanStateCancelListener(MDActivity activity, ScanState state)
	{
		this.activity = activity;
		this.state = state;
	}

	public final void onClick(View view)
	{
		this.activity.alertDialog = null;
		if (this.state != null)
		{
			synchronized (this.state)
			{
				this.state.setState(-1);
				this.state.notifyAll();
			}
		}
	}
}
