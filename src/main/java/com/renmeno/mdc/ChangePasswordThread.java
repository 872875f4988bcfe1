/*
 * Runs the password change off the UI thread. Equal values go to owner.helper.c; a mismatch or a
 * thrown AppException becomes a message, an event code or both. With a code, an event is posted
 * and owner.form.a is dismissed; with only a message, PasswordErrorRunnable shows it on the UI
 * thread.
 */
package com.renmeno.mdc;

import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.dd;
import de.greenrobot.event.EventBus;

final class ChangePasswordThread extends Thread
{
	final ChangePasswordClickListener owner;
	final String password;
	final String confirmPassword;

	ChangePasswordThread(ChangePasswordClickListener owner, String threadName, String password, String confirmPassword)
	{
		super(threadName);
		this.owner = owner;
		this.password = password;
		this.confirmPassword = confirmPassword;
	}

	public final void run()
	{
		boolean notify = false;
		String msg = null;
		// -1 means there is no event to post.
		int evt = -1;

		try
		{
			if (this.password.equals(this.confirmPassword))
			{
				this.owner.helper.c(this.password);
				notify = false;
				evt = 20006;
			}
			else
				msg = LanguageStrings.getInstance().errMatch;
		}
		catch (AppException e)
		{
			if (e instanceof dd)
			{
				evt = -1;
				// Codes 8 and 12 leave evt at -1, so their message goes to the field. Code 0 posts
				// 20000 with no message. Any other code posts 20002 with notify set.
				switch (((dd)e).a())
				{
				case 0:
					evt = 20000;
					notify = false;
					break;
				case 8:
					msg = LanguageStrings.getInstance().containerComplexError;
					notify = false;
					break;
				case 12:
					msg = LanguageStrings.getInstance().containerOldError;
					notify = false;
					break;
				default:
					msg = LanguageStrings.getInstance().containerError;
					notify = true;
					evt = 20002;
					break;
				}
			}
			else
			{
				msg = LanguageStrings.getInstance().containerError;
				notify = true;
				evt = 20002;
			}
		}
		// An event code closes the dialog; otherwise the message is shown on the field
		if (evt != -1)
		{
			EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(evt, msg, notify));
			this.owner.form.a.dismiss();
		}
		else if (msg != null)
			this.owner.activity.runOnUiThread(new PasswordErrorRunnable(this, msg));
	}
}
