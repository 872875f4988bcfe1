/*
 * Forwards WebView page events to the owning WebBrowserActivity: load progress to its progress
 * display, the page title into pageTitle, and console messages to the debug log.
 */
package com.renmeno.mdc.Browser;

import android.support.v7.Log2;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BrowserChromeClient extends WebChromeClient {
	final WebBrowserActivity activity;

	BrowserChromeClient(WebBrowserActivity a) {
		activity = a;
	}

	BrowserChromeClient(WebBrowserActivity a, byte unused) {
		this(a);
	}

	public final void onProgressChanged(WebView webview, int progress) {
		super.onProgressChanged(webview, progress);
		// WebView reports progress from 0 to 100, and multiplying by 100 gives the 0 to 10000
		// range that setProgress expects, so 45 becomes 4500.
		activity.activity.setProgress(progress * 100);
        
	}

	public final void onReceivedTitle(WebView webview, String title) {
		super.onReceivedTitle(webview, title);
		// BrowserWebViewClient reads pageTitle when the page finishes and uses it to name the
		// history entry.
		activity.pageTitle = title;
	}

	public final boolean onConsoleMessage(ConsoleMessage consolemessage) {
        // The log text is only built when Log2.isDebugEnabled() returns true.
        if(Log2.isDebugEnabled())
        Log2.debug((new StringBuilder("onConsoleMessage")).append(consolemessage.message()).append(" -- From line ").append(consolemessage.lineNumber()).append(" of ").append(consolemessage.sourceId()).toString());
        return super.onConsoleMessage(consolemessage);
    }

}
