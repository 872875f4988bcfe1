package com.renmeno.mdc;

import android.content.Context;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.dd;
import de.greenrobot.event.EventBus;

import java.util.Vector;

/**
 * Lists the screen's folder off the UI thread and posts the outcome: 10007 shows the list; a
 * locked container asks for its password (20000), one without a password asks for a new one
 * (20001), a site that wants credentials asks for them (10002), anything else is a message.
 */
final class DirectoryInfoThread extends Thread
{
	final SecureContainerActivity activity;
	final Context context;

	DirectoryInfoThread(SecureContainerActivity activity, String name, Context context)
	{
		super(name);
		this.activity = activity;
		this.context = context;
	}

	public final void run()
	{
		SecureContainerHelper.SecureContainerEvent event;
		try
		{
			Vector items = SecureContainerActivity.currentSession().getDirectoryInfo(activity.site, activity.path, activity.guid);
			activity.items = items;
			activity.adapter = new SecureFileAdapter(activity, items);
			event = new SecureContainerHelper.SecureContainerEvent(10007);
		}
		catch (Exception e)
		{
			event = eventFor(e);
		}
		finally
		{
			activity.loading = false;
		}
		EventBus.getDefault().post(event);
	}

	/**
	 * The message of a failure closes this screen on ok (flag false), except a blocked device,
	 * which closes every container screen.
	 */
	static SecureContainerHelper.SecureContainerEvent eventFor(Exception e)
	{
		if (!(e instanceof dd))
		{
			Log2.error("doGetDirectoryInfo", e);
			return new SecureContainerHelper.SecureContainerEvent(20002, LanguageStrings.getInstance().containerError, false);
		}
		switch (((dd)e).a())
		{
		case dd.LOCKED:
			return new SecureContainerHelper.SecureContainerEvent(20000);
		case dd.NO_PASSWORD:
			return new SecureContainerHelper.SecureContainerEvent(20001);
		case dd.LOGIN_REQUIRED:
			return new SecureContainerHelper.SecureContainerEvent(10002);
		case dd.BLOCKED:
			return new SecureContainerHelper.SecureContainerEvent(20002, LanguageStrings.getInstance().containerBlocked, true);
		case dd.FOLDER_NOT_FOUND:
			return new SecureContainerHelper.SecureContainerEvent(20002, LanguageStrings.getInstance().folderNotFound, false);
		case dd.SERVER_ERROR:
			return new SecureContainerHelper.SecureContainerEvent(20002, LanguageStrings.getInstance().serverError, false);
		case dd.NETWORK_ERROR:
			return new SecureContainerHelper.SecureContainerEvent(20002, LanguageStrings.getInstance().networkError, false);
		default:
			Log2.error("doGetDirectoryInfo " + dd.a(((dd)e).a()), e);
			return new SecureContainerHelper.SecureContainerEvent(20002, LanguageStrings.getInstance().containerError, false);
		}
	}
}
