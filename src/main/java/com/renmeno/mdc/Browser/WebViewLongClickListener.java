/*
 * Handles a long press on the WebView. Only a press on a link sets longPressPending and sends the
 * link's URL through testUrl, so a resulting download is saved instead of opened. Any other press
 * returns false and gets default handling.
 */
package com.renmeno.mdc.Browser;

import android.view.View;
import android.webkit.WebView;

final class WebViewLongClickListener implements View.OnLongClickListener
{
    final WebBrowserActivity activity;
    
    WebViewLongClickListener(final WebBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onLongClick(final View view) {
        final WebView.HitTestResult hitTestResult = this.activity.webView.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            this.activity.longPressPending = true;
            this.activity.testUrl(this.activity.webView, hitTestResult.getExtra());
            return true;
        }
        return false;
    }
}
