/*
 * Handles the confirm button for clearing the cache. It empties the WebView cache, including files
 * on disk, and deletes the two WebView database files. It then broadcasts type 10004 with list
 * type 2, which BrowserCommandReceiver turns into clearing stored history and refreshing
 * suggestions.
 */
package com.renmeno.mdc.Browser;

import android.content.Intent;
import android.view.View;

final class ClearCacheClickListener implements View.OnClickListener
{
    final WebBrowserActivity activity;
    
    ClearCacheClickListener(final WebBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.webView.clearCache(true);
        this.activity.deleteDatabase("webview.db");
        this.activity.deleteDatabase("webviewCache.db");
        final Intent intent = new Intent("com.renmeno.mydevice.WebBrowserActivity.message");
        intent.putExtra("type", 10004);
        intent.putExtra("BROADCAST_LIST_TYPE", 2);
        this.activity.sendBroadcast(intent);
    }
}
