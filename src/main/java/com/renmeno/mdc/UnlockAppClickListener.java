package com.renmeno.mdc;

import android.support.v7.LanguageStrings;
import android.view.View;
import android.widget.EditText;

/**
 * The lock screen's access button: the policy's password lets the user into the locked app (the
 * lock screen closes); anything else marks the field wrong.
 */
final class UnlockAppClickListener implements View.OnClickListener
{
	final AppLockActivity activity;
	final EditText passwordInput;

	UnlockAppClickListener(AppLockActivity activity, EditText passwordInput)
	{
		this.activity = activity;
		this.passwordInput = passwordInput;
	}

	public void onClick(View view)
	{
		String entered = passwordInput.getText().toString();
		if (activity.password != null && activity.password.equals(entered))
		{
			AppLockActivity.markFinishing(activity);
			activity.finish();
		}
		else
		{
			passwordInput.setText("");
			passwordInput.setError(LanguageStrings.getInstance().wrongPassword);
		}
	}
}
