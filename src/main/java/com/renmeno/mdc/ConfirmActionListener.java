package com.renmeno.mdc;

import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.dd;
import de.greenrobot.event.EventBus;
import android.view.View;

/**
 * The ok button of the delete-all confirmation: deletes every file the container stores, then
 * reloads the list so the entries show as not stored.
 */
final class ConfirmActionListener implements View.OnClickListener
{
	final SecureContainerActivity activity;

	ConfirmActionListener(SecureContainerActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		try
		{
			SecureContainerActivity.currentSession().deleteAllFiles();
			SecureContainerActivity.requestReload();
		}
		catch (AppException e)
		{
			if (e instanceof dd && ((dd)e).a() == dd.LOCKED)
			{
				EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20000));
				return;
			}
			Log2.error("container deleteAll", e);
			EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(LanguageStrings.getInstance().containerError));
		}
	}
}
