/*
 * Handles broadcasts on the browser's message action and dispatches on the integer "type" extra.
 * The cases open a stored bookmark or history entry, remove a bookmark, clear a list, or show or
 * dismiss the shared waiting dialog. It works directly on the owning WebBrowserActivity's webView,
 * urlEditText, activity and progressDialog fields. WebBrowserActivity registers it in onCreate and
 * unregisters it in onDestroy, so it runs on the main thread while that screen exists.
 */
package com.renmeno.mdc.Browser;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class BrowserCommandReceiver extends BroadcastReceiver
{
    final WebBrowserActivity activity;
    
    BrowserCommandReceiver(final WebBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();
        // Every case ends with a return or a break, so no case runs into the next one.
        switch (extras.getInt("type")) {
            case 10002: {
                final int index = extras.getInt("BROADCAST_URL_INDEX");
                String url;
                // List type 1 selects bookmarks and any other value reads history. A missing extra
                // gives getInt's default of 0, which therefore also reads history.
                if (extras.getInt("BROADCAST_LIST_TYPE") == 1) {
                    url = BrowserStore.getInstance().getBookmark(index).url;
                }
                else {
                    url = BrowserStore.getInstance().getHistory(index).url;
                }
                if (url != null) {
                    // The stored URL goes through the same policy check and load path as a typed
                    // URL.
                    this.activity.testUrl(this.activity.webView, url);
                    return;
                }
                break;
            }
            case 10003: {
                // Only bookmarks are removed one at a time; a removal request for the history list
                // is ignored.
                if (extras.getInt("BROADCAST_LIST_TYPE") == 1) {
                    BrowserStore.getInstance().removeBookmark(extras.getInt("BROADCAST_URL_INDEX"));
                }
                break;
            }
            case 10004: {
                final int listType = extras.getInt("BROADCAST_LIST_TYPE");
                if (listType == 1) {
                    BrowserStore.getInstance().clearBookmarks();
                    return;
                }
                if (listType == 2) {
                    BrowserStore.getInstance().clearHistory();
                    // After history is cleared, the URL field's autocomplete suggestions are
                    // rebuilt from the store, so deleted entries stop being offered.
                    this.activity.urlEditText.setSuggestions(this.activity.activity, BrowserStore.getInstance().getHistoryUrls());
                    return;
                }
                break;
            }
            case 10000: {
                // 10000 and 10001 work as a pair. The null check stops a second "show" from
                // stacking another dialog, and dismiss resets the field to null so the next show
                // can create a new one.
                if (this.activity.progressDialog == null) {
                    this.activity.progressDialog = ProgressDialog.show(context, "Waiting...", "");
                    return;
                }
                break;
            }
            case 10001: {
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }
            }
        }
    }
}
