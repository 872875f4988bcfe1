/*
 * Decides, for each WebView download, whether to hand the URL to another app or queue it in the
 * system DownloadManager. It asks the PackageManager for activities that can view the MIME type.
 * If any exist, the URL is opened with a VIEW intent; if none exist, the file is queued for
 * download with a notification and a toast. The activity's lastDownloadUrl and longPressPending
 * fields force the download path.
 */
package com.renmeno.mdc.Browser;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.LanguageStrings;
import android.webkit.DownloadListener;
import android.widget.Toast;

import java.util.List;

final class WebDownloadListener implements DownloadListener
{
    final WebBrowserActivity activity;
    
    WebDownloadListener(final WebBrowserActivity activity) {
        this.activity = activity;
    }
    
    @SuppressLint({ "NewApi" })
    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
        final PackageManager packageManager = this.activity.getPackageManager();
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setType(mimeType);
        final List queryIntentActivities = packageManager.queryIntentActivities(intent, 65536);
        // A repeated URL or a long-pressed link is always downloaded instead of opened
        if (url.equals(this.activity.lastDownloadUrl) || this.activity.longPressPending) {
            queryIntentActivities.clear();
        }
        // Worked case for URL A with a viewer installed: the first callback opens the viewer and
        // remembers A; a second callback for A clears the list, downloads, and resets the memory
        // to null.
        this.activity.lastDownloadUrl = url;
        // DownloadManager needs API level 9, so below that the VIEW intent is always used.
        if (Build.VERSION.SDK_INT < 9 || queryIntentActivities.size() != 0) {
            final Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setData(Uri.parse(url));
            this.activity.startActivity(intent2);
        }
        else {
            this.activity.lastDownloadUrl = null;
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            // Media scanning and visible notifications need API level 11, so older devices get a
            // plain download.
            if (Build.VERSION.SDK_INT >= 11) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(1);
            }
            ((DownloadManager)this.activity.getSystemService("download")).enqueue(request);
            Toast.makeText(this.activity, LanguageStrings.getInstance().downloading, 1).show();
        }
        // Reset after either branch, so a long-press affects only the download it triggered.
        this.activity.longPressPending = false;
    }
}
