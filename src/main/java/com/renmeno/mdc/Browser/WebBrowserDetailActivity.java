/*
 * Shows a bookmark or history list passed in by WebBrowserActivity and sends list commands back as
 * broadcasts. The extras carry the list, its type (1 for bookmarks, 2 for history), whether
 * deletion is allowed, and the title and clear-all labels. BookmarkAdapter renders the rows. A
 * clear-all menu entry appears only when a clear-all label was supplied; choosing it broadcasts
 * type 10004 with this screen's list type and closes the screen.
 */
package com.renmeno.mdc.Browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.Log2;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.renmeno.mdc.tatamdm.R;

import java.util.ArrayList;

public class WebBrowserDetailActivity extends Activity
{
    private ListView browserListView;
    /**
     * The list type sent by WebBrowserActivity; it is echoed back in the clear-all broadcast so
     * the receiver clears the right list.
     */
    int listType;
    private ArrayList urlList;
    boolean deleteAvailable;
    private String clearAllText;
    
    public WebBrowserDetailActivity() {
        this.deleteAvailable = false;
        this.clearAllText = null;
    }
    
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        this.setContentView(R.layout.webbrowserdetails);
        this.browserListView = (ListView)this.findViewById(R.id.browserListView);
        final Bundle extras = this.getIntent().getExtras();
        // Without extras there is nothing to show, so the error is logged and the screen closes
        // right away.
        if (extras == null) {
            Log2.error("WebBrowserDetailActivity empty bundle");
            this.finish();
            return;
        }
        this.urlList = (ArrayList)extras.getSerializable("BROADCAST_URL_LIST");
        this.listType = extras.getInt("BROADCAST_LIST_TYPE");
        this.deleteAvailable = extras.getBoolean("BROADCAST_DELETE_AVAILABLE");
        final String string = extras.getString("BROADCAST_TITLE");
        if (string != null) {
            this.setTitle(string);
        }
        this.clearAllText = extras.getString("BROADCAST_CLEAR_ALL");
        // A missing list leaves the ListView without an adapter, giving an empty screen instead of
        // a crash.
        if (this.urlList != null) {
            this.browserListView.setAdapter(new BookmarkAdapter(this, this.getApplicationContext(), this.urlList));
        }
    }
    
    /**
     * Returning true without adding items keeps the menu enabled, so onPrepareOptionsMenu can fill
     * it each time it opens.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }
    
    public boolean onPrepareOptionsMenu(final Menu menu) {
        menu.removeGroup(0);
        // Only the history list is opened with a clear-all label, so the bookmarks list shows no
        // menu entries.
        if (this.clearAllText != null) {
            menu.add(0, 1, 0, this.clearAllText);
        }
        return true;
    }
    
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1: {
                final Intent intent = new Intent("com.renmeno.mydevice.WebBrowserActivity.message");
                intent.putExtra("type", 10004);
                intent.putExtra("BROADCAST_LIST_TYPE", this.listType);
                this.sendBroadcast(intent);
                this.finish();
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
