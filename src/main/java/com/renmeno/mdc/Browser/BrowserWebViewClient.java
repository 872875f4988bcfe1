/*
 * Reacts to WebView navigation for WebBrowserActivity: it records finished pages in BrowserStore
 * history and URL suggestions, and it routes link clicks through the activity.
 */
package com.renmeno.mdc.Browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient { 
	final WebBrowserActivity activity;
	
	BrowserWebViewClient(WebBrowserActivity a) {
		activity = a;
	}

	BrowserWebViewClient(WebBrowserActivity a, byte unused) {
		this(a);
	}
	
	public final void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		activity.activity.setProgressBarIndeterminateVisibility(false);
		// A loaded page (not the local block page) can be bookmarked until it is.
		activity.canAddBookmark = !url.contains("file://");
		if (!url.contains("file://")) {
			BrowserStore.getInstance().addHistory(new BrowserEntry(url, activity.pageTitle));
			activity.urlEditText.setSuggestions(activity.activity, BrowserStore
					.getInstance().getHistoryUrls());
		}
	}

	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		activity.testUrl(webview, url);
		activity.urlEditText.setUrl(url);
		// Returning true stops the WebView from following the link itself and leaves it to
		// testUrl.
		return true;
	}
}
