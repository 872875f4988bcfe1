/*
 * On click, checks the two fields of form. When both hold text after trimming, it posts event
 * 20003 and hands both values to a ChangePasswordThread. If a field is empty, that field gets the
 * emptyField error and nothing is posted; the first field is checked first.
 */
package com.renmeno.mdc;

import android.app.Activity;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.dx;
import de.greenrobot.event.EventBus;
import android.view.View;

final class ChangePasswordClickListener implements View.OnClickListener
{
	final bn form;
	final dx helper;
	final Activity activity;

	ChangePasswordClickListener(bn form, dx helper, Activity activity)
	{
		this.form = form;
		this.helper = helper;
		this.activity = activity;
	}

	public final void onClick(View p1)
	{
		// Trimming means a field holding only spaces counts as empty.
		final String password = form.d.getText().toString().trim();
		final String confirm = form.e.getText().toString().trim();

		if (password != null && password.length() != 0)
		{
			if (confirm != null && confirm.length() != 0)
			{
				EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20003));
				new ChangePasswordThread(this, "containerChangePassword", password, confirm) .start();
			}
			else
				form.e.setError(LanguageStrings.getInstance().emptyField);
		}
		else
			form.d.setError(LanguageStrings.getInstance().emptyField);
	}
}
