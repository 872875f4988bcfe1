/*
 * Hosts the in-app browser screen: a WebView, an autocomplete URL field and a Go button. The menu
 * offers bookmarks, history, add bookmark, allow pop-ups, clear cache and close. URL loads
 * requested by the listeners, the menu, the command receiver and incoming intent data all go
 * through testUrl. testUrl starts a UrlTestThread, which surrounds the policy check with broadcast
 * loading messages and posts the result back to the UI thread. Bookmark and history lists open in
 * WebBrowserDetailActivity, which reports back through broadcasts on the same action;
 * BrowserCommandReceiver applies them to this activity's fields, and BrowserStore is the shared
 * singleton holding both lists.
 */
package com.renmeno.mdc.Browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.renmeno.mdc.ClearableAutocompleteEditText;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WebBrowserActivity extends Activity
{
    WebView webView;
    ClearableAutocompleteEditText urlEditText;
    private Button goButton;
    /**
     * Only BrowserCommandReceiver's show and dismiss cases change this field; null means no
     * waiting dialog is showing.
     */
    ProgressDialog progressDialog;
    /**
     * Set to this in onCreate; BrowserCommandReceiver passes it when it rebuilds URL suggestions.
     */
    Activity activity;
    BrowserWebViewClient webViewClient;
    BrowserChromeClient webChromeClient;
    /**
     * Read by onPrepareOptionsMenu to decide whether to offer "Add Bookmark"; set to false after a
     * bookmark is added, which hides that entry.
     */
    boolean canAddBookmark;
    /**
     * These labels start as English defaults; onCreate replaces each one that the launching intent
     * supplies as an extra.
     */
    private String historyLabel;
    private String bookmarksLabel;
    private String addBookmarkLabel;
    private String bookmarkAddedText;
    private String clearAllLabel;
    /**
     * Stored as the title of a bookmark added from the menu.
     */
    String pageTitle;
    /**
     * WebDownloadListener compares each new download URL with this value to choose between opening
     * and downloading.
     */
    String lastDownloadUrl;
    /**
     * Set by WebViewLongClickListener when a link is long-pressed, and reset by
     * WebDownloadListener after each download callback.
     */
    boolean longPressPending;
    /**
     * Created here so the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver commandReceiver;
    
    public WebBrowserActivity() {
        this.webViewClient = new BrowserWebViewClient(this, (byte)0);
        this.webChromeClient = new BrowserChromeClient(this, (byte)0);
        this.canAddBookmark = false;
        this.historyLabel = "History";
        this.bookmarksLabel = "Bookmarks";
        this.addBookmarkLabel = "Add Bookmark";
        this.bookmarkAddedText = "Bookmark added";
        this.clearAllLabel = "Clear All";
        this.pageTitle = null;
        this.lastDownloadUrl = null;
        this.longPressPending = false;
        this.commandReceiver = new BrowserCommandReceiver(this);
    }
    
    @SuppressLint({ "SetJavaScriptEnabled" })
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        this.getWindow().requestFeature(2);
        this.setContentView(R.layout.webbrowser);
        this.startService(new Intent(this, MDService.class));
        this.activity = this;
        // Each optional extra overrides one label or the title; a missing key keeps the default.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            final String string = extras.getString("BUNDLE_TEXT_BROWSER");
            if (string != null) {
                this.setTitle(string);
            }
            final String string2 = extras.getString("BUNDLE_TEXT_HISTORY");
            if (string2 != null) {
                this.historyLabel = string2;
            }
            final String string3 = extras.getString("BUNDLE_TEXT_BOOKMARKS");
            if (string3 != null) {
                this.bookmarksLabel = string3;
            }
            final String string4 = extras.getString("BUNDLE_TEXT_ADD_BOOKMARK");
            if (string4 != null) {
                this.addBookmarkLabel = string4;
            }
            final String string5 = extras.getString("BUNDLE_TEXT_BOOKMARK_ADDED");
            if (string5 != null) {
                this.bookmarkAddedText = string5;
            }
            final String string6 = extras.getString("BUNDLE_TEXT_CLEAR_ALL");
            if (string6 != null) {
                this.clearAllLabel = string6;
            }
        }
        this.webView = (WebView)this.findViewById(R.id.webview_compontent);
        this.urlEditText = (ClearableAutocompleteEditText)this.findViewById(R.id.url);
        this.goButton = (Button)this.findViewById(R.id.go_button);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);
        // JavaScript, DOM storage and database support are enabled, and pages are laid out for a
        // wide viewport and zoomed out to fit the screen.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // Every input listener holds this activity and sends its URL through testUrl, so all of
        // them share the policy check.
        this.webView.setOnLongClickListener(new WebViewLongClickListener(this));
        this.goButton.setOnClickListener(new GoButtonClickListener(this));
        this.urlEditText.input.setOnKeyListener(new UrlKeyListener(this));
        this.urlEditText.input.setOnItemClickListener(new UrlItemClickListener(this));
        this.webView.setDownloadListener(new WebDownloadListener(this));
        // Suggestions are loaded from stored history before the first page is requested.
        this.urlEditText.setSuggestions(this, BrowserStore.getInstance().getHistoryUrls());
        // Copy the bundled error image into the app's private files directory
        try {
            final InputStream openRawResource = this.getResources().openRawResource(R.raw.error);
            final FileOutputStream fileOutputStream = new FileOutputStream(new File(this.getApplicationContext().getDir("files", 0).getAbsolutePath() + "/" + "error.png"), false);
            // Copies in 256-byte chunks until read returns -1. The target is opened without
            // append, so each onCreate overwrites the file. Any exception is only printed, and
            // setup continues.
            final byte[] buffer = new byte[256];
            while (true) {
                final int read = openRawResource.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            openRawResource.close();
            fileOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Registered once, here, and unregistered in onDestroy: the list screen's commands
        // arrive while this screen is paused under it.
        this.registerReceiver(this.commandReceiver, new IntentFilter("com.renmeno.mydevice.WebBrowserActivity.message"));
        // A VIEW intent's data URI is loaded only after the receiver is registered, because the
        // check thread's loading broadcasts need it.
        final Uri data = this.getIntent().getData();
        if (data != null) {
            this.testUrl(this.webView, data.toString());
        }
    }
    
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // When a running instance gets a new intent with data, that URI takes the same path as on
        // first launch.
        final Uri data = intent.getData();
        if (data != null) {
            this.testUrl(this.webView, data.toString());
        }
    }
    
    public void onResume() {
        super.onResume();
    }
    
    public void onPause() {
        super.onPause();
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered after destroy would
        // still hold this activity.
        this.unregisterReceiver(this.commandReceiver);
    }
    
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The key press is consumed only while the WebView has a previous page to step back to;
        // otherwise default handling runs.
        if (keyCode == 4 && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
    
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is rebuilt each time it opens: group 0 is removed, then entries are re-added
        // based on current state. Bookmarks and history appear only when the store has entries,
        // and item ids 1 to 6 match the cases in onOptionsItemSelected.
        menu.removeGroup(0);
        if (BrowserStore.getInstance().hasBookmarks()) {
            menu.add(0, 1, 0, this.bookmarksLabel);
        }
        if (BrowserStore.getInstance().hasHistory()) {
            menu.add(0, 2, 0, this.historyLabel);
        }
        // Add Bookmark needs both a non-empty URL field and canAddBookmark.
        if (this.urlEditText.getText().length() > 0 && this.canAddBookmark) {
            menu.add(0, 3, 0, this.addBookmarkLabel);
        }
        // The allow-pop-ups entry shows until it is chosen, because case 6 turns that setting on
        // for good.
        if (!this.webView.getSettings().getJavaScriptCanOpenWindowsAutomatically()) {
            menu.add(0, 6, 0, LanguageStrings.getInstance().allowPopup);
        }
        menu.add(0, 4, 0, LanguageStrings.getInstance().clearCacheTitle);
        menu.add(0, 5, 0, LanguageStrings.getInstance().close);
        return true;
    }
    
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1: {
                // Bookmarks open with deletion allowed; history opens without deletion but with a
                // clear-all label. WebBrowserDetailActivity tells the two apart by these extras.
                final Intent intent = new Intent(this.getApplicationContext(), WebBrowserDetailActivity.class);
                intent.addFlags(276824064);
                final Bundle extras = new Bundle();
                extras.putSerializable("BROADCAST_URL_LIST", BrowserStore.getInstance().getBookmarks());
                extras.putInt("BROADCAST_LIST_TYPE", 1);
                extras.putBoolean("BROADCAST_DELETE_AVAILABLE", true);
                extras.putString("BROADCAST_TITLE", this.bookmarksLabel);
                intent.putExtras(extras);
                this.getApplicationContext().startActivity(intent);
                return true;
            }
            case 2: {
                final Intent intent2 = new Intent(this.getApplicationContext(), WebBrowserDetailActivity.class);
                intent2.addFlags(276824064);
                final Bundle extras2 = new Bundle();
                extras2.putSerializable("BROADCAST_URL_LIST", BrowserStore.getInstance().getSortedHistory());
                extras2.putInt("BROADCAST_LIST_TYPE", 2);
                extras2.putBoolean("BROADCAST_DELETE_AVAILABLE", false);
                extras2.putString("BROADCAST_TITLE", this.historyLabel);
                extras2.putString("BROADCAST_CLEAR_ALL", this.clearAllLabel);
                intent2.putExtras(extras2);
                this.getApplicationContext().startActivity(intent2);
                return true;
            }
            case 3: {
                // The bookmark uses the WebView's current URL, not the text in the URL field,
                // together with the last recorded page title.
                BrowserStore.getInstance().addBookmark(new BrowserEntry(this.webView.getUrl(), this.pageTitle));
                this.canAddBookmark = false;
                Toast.makeText(this.getApplicationContext(), this.bookmarkAddedText, 0).show();
                return true;
            }
            case 6: {
                // Case 6 turns on pop-ups, then reloads the field's URL through the policy check
                // so the page runs again with the new setting.
                this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                this.testUrl(this.webView, this.urlEditText.getText().toString());
                return false;
            }
            case 4: {
                // The clear-cache title and message are passed together with the yes label and a
                // ClearCacheClickListener, which does the actual clearing.
                bn.a(this, LanguageStrings.getInstance().clearCacheTitle, LanguageStrings.getInstance().clearCacheMessage, LanguageStrings.getInstance().yes, -1, new ClearCacheClickListener(this), LanguageStrings.getInstance().no, -1, null, null, null, false);
                return false;
            }
            case 5: {
                this.finish();
                return false;
            }
            default: {
                return false;
            }
        }
    }
    
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
    
    final void testUrl(final WebView view, final String s) {
        // Each call starts a new thread, so quick repeated requests are checked in parallel and
        // their results post back in whatever order they finish.
        new UrlTestThread(this, "testURLThread", view, s).start();
    }
    
    final void sendLoadingMessage(final boolean b) {
        // Type 10000 shows the waiting dialog and 10001 dismisses it. A broadcast is used because
        // the caller is the check thread, while the registered receiver runs on the main thread.
        final Intent intent = new Intent("com.renmeno.mydevice.WebBrowserActivity.message");
        if (b) {
            intent.putExtra("type", 10000);
        }
        else {
            intent.putExtra("type", 10001);
        }
        this.sendBroadcast(intent);
    }
}
