package com.renmeno.mdc;

import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.bn;
import android.view.View;

/**
 * The site login's button: keeps the entered user name and password for the file server and
 * loads the list again with them.
 */
final class PromptConfirmListener implements View.OnClickListener
{
	final SecureContainerActivity activity;
	final bn dialog;

	PromptConfirmListener(SecureContainerActivity activity, bn dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		String user = dialog.d.getText().toString().trim();
		String password = dialog.e.getText().toString();
		if (user.length() == 0)
		{
			dialog.d.setError(LanguageStrings.getInstance().emptyField);
			return;
		}
		dialog.a.dismiss();
		try
		{
			SecureContainerActivity.currentSession().setServerCredentials(user, password);
		}
		catch (AppException e)
		{
			Log2.error("container setServerCredentials", e);
		}
		SecureContainerActivity.requestReload();
	}
}
