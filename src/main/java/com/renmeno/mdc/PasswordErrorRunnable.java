/*
 * Run on the UI thread for ChangePasswordThread: sets the message as the error on the form's e
 * field, then posts SecureContainerEvent 20007.
 */
package com.renmeno.mdc;

import de.greenrobot.event.EventBus;

final class PasswordErrorRunnable implements Runnable
{

	PasswordErrorRunnable(ChangePasswordThread thread, String message)
	{
		super();
		this.thread = thread;
		this.error = message;
	}

	public final void run()
	{
		this.thread.owner.form.e.setError(this.error);
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20007));
	}

	final ChangePasswordThread thread;
	final String error;
}
