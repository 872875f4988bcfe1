package com.renmeno.mdc;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the screens the main screen's buttons name. The screens are named by class name, so a
 * button compiles before its screen is in the build and opens it once it is.
 */
final class MDActivityScreens
{
	static final String LIST_VIEW = "com.renmeno.mdc.ListViewActivity";
	static final String RECOMMENDED = "com.renmeno.mdc.RecommendedActivity";
	static final String WEB_BROWSER = "com.renmeno.mdc.Browser.WebBrowserActivity";
	static final String SECURE_CONTAINER = "com.renmeno.mdc.SecureContainerActivity";
	static final String COMMUNICATOR = "com.renmeno.mdc.communicator.CommunicatorTabs";
	static final String ANTIVIRUS = "com.renmeno.mdc.antivirus.AntiVirusActivity";

	private MDActivityScreens()
	{
	}

	static Intent intent(Activity activity, String className)
	{
		Intent intent = new Intent();
		intent.setClassName(activity, className);
		return intent;
	}
}
