package com.renmeno.mdc;

import android.content.Intent;
import android.support.v7.FileEntry;
import de.greenrobot.event.EventBus;
import android.view.View;

import com.renmeno.mdc.tatamdm.R;

/**
 * A tap on a row of a container screen. A site or folder opens in a new screen with a back item;
 * a file is opened (10005), or, when the server has a newer version than the stored copy, the
 * open-file menu asks which one (10006).
 */
final class SecureFileItemClickListener implements View.OnClickListener
{
	final SecureContainerActivity activity;
	final int position;

	SecureFileItemClickListener(SecureContainerActivity activity, int position)
	{
		this.activity = activity;
		this.position = position;
	}

	public final void onClick(View view)
	{
		FileEntry entry = (FileEntry)activity.items.get(position);
		if (entry.isFile)
		{
			int type = entry.state == FileEntry.STORED_OLDER ? 10006 : 10005;
			EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(type, position, false));
			return;
		}
		Intent intent = new Intent(activity, SecureContainerActivity.class);
		intent.putExtra("BROADCAST_SITE", entry.site);
		intent.putExtra("BROADCAST_PATH", entry.path);
		intent.putExtra("BROADCAST_GUID", entry.guid);
		intent.putExtra("BROADCAST_TITLE", entry.name);
		intent.putExtra("BROADCAST_HAS_BACK", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
