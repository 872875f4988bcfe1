package com.renmeno.mdc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Safe install from the store: opens the store page of the package the file holds (extra
 * PARAM_PACKAGE_NAME when given), so the store's copy is installed instead of the file.
 */
final class StoreInstallClickListener implements View.OnClickListener
{
	final SafeInstallActivity activity;
	final Bundle extras;

	StoreInstallClickListener(SafeInstallActivity activity, Bundle extras)
	{
		this.activity = activity;
		this.extras = extras;
	}

	public void onClick(View view)
	{
		String packageName = extras.getString("PARAM_PACKAGE_NAME");
		if (packageName == null && activity.filePath != null)
		{
			PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(activity.filePath, 0);
			if (info != null)
				packageName = info.packageName;
		}
		if (packageName != null)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		activity.finish();
	}
}
