/*
 * Runs the URL policy check off the UI thread. It first adds a scheme if one is needed, then
 * broadcasts a loading message and asks the service controller's UrlPolicy whether the URL is
 * allowed. It broadcasts the end of loading and posts a PageLoadTask with the decision back to the
 * UI thread.
 */
package com.renmeno.mdc.Browser;

import android.support.v7.UrlPolicy;
import android.webkit.WebView;

import com.renmeno.mdc.MDService;

final class UrlTestThread extends Thread
{
    final WebBrowserActivity activity;
    final WebView view;
    final String url;
    
    UrlTestThread(final WebBrowserActivity activity, final String name, final WebView view, final String s) {
        super(name);
        this.activity = activity;
        this.view = view;
        this.url = s;
    }
    
    @Override
    public final void run() {
        String s = this.url;
        if (!s.contains("http://") && !s.contains("https://")) {
            s = "http://" + s;
        }
        this.activity.sendLoadingMessage(true);
        boolean allowed = false;
        // Ask the service's policy whether the URL may be loaded
        if (MDService.getInstance() != null && MDService.getInstance().getController().getUrlPolicy() != null) {
            final UrlPolicy policy = MDService.getInstance().getController().getUrlPolicy();
            String.valueOf(s.hashCode());
            // If the service or its policy is missing, allowed stays false, and PageLoadTask
            // receives false.
            allowed = policy.isAllowed(s);
        }
        // The waiting dialog is dismissed before the result is posted. PageLoadTask receives the
        // normalized URL, not the raw text.
        this.activity.sendLoadingMessage(false);
        this.activity.runOnUiThread(new PageLoadTask(this.activity, allowed, this.view, s));
    }
}
