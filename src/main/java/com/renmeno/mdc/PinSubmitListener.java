package com.renmeno.mdc;

import android.app.Activity;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.bn;
import android.support.v7.dd;
import android.support.v7.dx;
import de.greenrobot.event.EventBus;
import android.view.View;

/**
 * The password prompt's login button: unlocks the container with the entered password. Success
 * closes the prompt and posts 20006, which reloads the screen; a wrong password stays on the
 * prompt with an error on the field.
 */
final class PinSubmitListener implements View.OnClickListener
{
	final bn form;
	final dx container;
	final Activity activity;

	PinSubmitListener(bn form, dx container, Activity activity)
	{
		this.form = form;
		this.container = container;
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		String password = form.d.getText().toString();
		if (password.length() == 0)
		{
			form.d.setError(LanguageStrings.getInstance().emptyField);
			return;
		}
		try
		{
			container.unlock(password);
			form.a.dismiss();
			EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20006));
		}
		catch (AppException e)
		{
			if (e instanceof dd && ((dd)e).a() == dd.WRONG_PASSWORD)
			{
				form.d.setText("");
				form.d.setError(LanguageStrings.getInstance().wrongPassword);
				return;
			}
			// No password set yet: the set-password prompt replaces this one.
			form.a.dismiss();
			if (e instanceof dd && ((dd)e).a() == dd.NO_PASSWORD)
			{
				EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20001));
				return;
			}
			Log2.error("container unlock", e);
			EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20002, LanguageStrings.getInstance().containerError, true));
		}
	}
}
