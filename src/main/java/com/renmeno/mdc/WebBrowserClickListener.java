/*
 * Starts the web browser screen from a click, passing the current language's strings for its
 * title, history, bookmark and clear-all labels as intent extras.
 */
package com.renmeno.mdc;

import android.content.Intent;
import android.support.v7.LanguageStrings;
import android.view.View;

/**
 * Main screen button: opens the secure web browser, handing it its labels in the current language.
 */
final class WebBrowserClickListener implements View.OnClickListener
{
	final MDActivity activity;

	WebBrowserClickListener(MDActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		LanguageStrings strings = LanguageStrings.getInstance();
		// The strings are read at click time, so a language change made after the screen was built
		// still reaches the browser.
		Intent intent = MDActivityScreens.intent(this.activity, MDActivityScreens.WEB_BROWSER);
		intent.putExtra("BUNDLE_TEXT_BROWSER", strings.webBrowser);
		intent.putExtra("BUNDLE_TEXT_HISTORY", strings.history);
		intent.putExtra("BUNDLE_TEXT_BOOKMARKS", strings.bookmarks);
		intent.putExtra("BUNDLE_TEXT_ADD_BOOKMARK", strings.addBookmark);
		intent.putExtra("BUNDLE_TEXT_BOOKMARK_ADDED", strings.bookmarkAdded);
		intent.putExtra("BUNDLE_TEXT_CLEAR_ALL", strings.clearAll);
		this.activity.startActivity(intent);
	}
}
