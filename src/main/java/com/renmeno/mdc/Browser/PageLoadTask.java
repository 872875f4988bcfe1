/*
 * A Runnable with two outcomes. If constructed with valid true, it loads a URL into a WebView and
 * shows the URL in the activity's URL field. Otherwise it shows a local page with the site-blocked
 * text and the controller's block message.
 */
package com.renmeno.mdc.Browser;

import android.support.v7.LanguageStrings;
import android.webkit.WebView;

import com.renmeno.mdc.MDService;

final class PageLoadTask implements Runnable {
    final WebBrowserActivity activity;
    final boolean valid;
    final WebView webView;
    final String url;

    PageLoadTask(WebBrowserActivity activity, boolean b, WebView webView, String s1) {
        this.activity = activity;
        valid = b;
        this.webView = webView;
        url = s1;
    }

    public final void run() {
        if(valid) {
        	webView.loadUrl(url);
            activity.urlEditText.setUrl(url);
        } else {
            // Shows a local error page instead of the requested URL
        	String msg = LanguageStrings.getInstance().siteBlocked;
            // Falls back to an empty reason when the service or its controller is absent, so the
            // page still renders with only the header.
            String reason = ((MDService.getInstance() == null) || (MDService.getInstance().getController() == null)) ? ""
            		: MDService.getInstance().getController().getBlockMessage();
            
                String stringWithBaseURL = "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\">" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />" +
                    "<title>Error</title>" +
                    "<style type=\"text/css\">" +
                    "body { \twidth:100%; }" +
                    " #wrapper { \twidth:300px; \tmargin:0 auto; \ttext-align:center; }" +
                    " #header { \tmargin-top:20px; \tcolor:#C80000; \tfont-size:24px; }" +
                    " #sub { \tmargin-bottom:20px; }</style></head>" +
                    "<body><div id=\"wrapper\">" +
                    "<div id=\"header\">@1@</div>" +
                    "<div id=\"sub\">@2@</div>" +
                    "<img src=\"error.png\"/></div></body></html>";
                // @1@ fills the header div and @2@ fills the div below it.
                stringWithBaseURL = stringWithBaseURL.replace("@1@", msg).replace("@2@", reason);
        	
            webView.loadDataWithBaseURL("file:///" + activity.getApplicationContext().getDir("files", 0).getAbsolutePath() + "/", stringWithBaseURL,
                "text/html", "UTF8", null);
        }
    }

}
