/*
 * Manages the device wallpaper, browser bookmarks and launcher shortcuts. restore sets the
 * wallpaper from a file and keeps the resulting drawable in lastDrawable, which isRunning compares
 * with the current wallpaper, so isRunning can only be true after a restore; stop clears the
 * wallpaper. Web shortcuts are written as bookmarks into three content providers, mirrored into
 * the BrowserStore list and installed as launcher shortcuts, while app shortcuts are installed or
 * removed by launcher broadcasts built from package data. Identity objects carry the bookmark
 * title in accountId, the URL in deviceId and an optional Base64 icon in token.
 */
package com.renmeno.android.lib;

import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.AppList;
import android.support.v7.AppIterator;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.util.Base64;

import com.renmeno.clientAPI.Identity;
import com.renmeno.clientAPI.TransferQueue;
import com.renmeno.mdc.Browser.BrowserStore;
import com.renmeno.mdc.Browser.BrowserEntry;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class HomeScreenManager implements TransferQueue
{
    /**
     * Each of the three provider URIs is written separately, so a provider absent on the device
     * only logs an error.
     */
    final Uri chromeProviderBookmarksUri = Uri.parse("content://com.android.chrome.ChromeBrowserProvider/bookmarks");
    final Uri chromeBrowserBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
    final Uri genericBookmarksUri = Uri.parse("content://browser/bookmarks");
    private Context context;
    private PackageManager packageManager;
    private WallpaperManager wallpaperManager;
    /**
     * Drawable read back after the last successful restore; null until then.
     */
    private Drawable lastDrawable;
    
    public HomeScreenManager(final Context c) {
        this.context = c;
        this.packageManager = this.context.getPackageManager();
        this.wallpaperManager = WallpaperManager.getInstance(this.context);
    }
    
    @Override
    public final void restore(final String filePath) throws AppException {
        FileInputStream fileInputStream = null;
        try {
            try {
                fileInputStream = new FileInputStream(filePath);
                // The stream is handed to the WallpaperManager, then the drawable is read back as
                // the reference isRunning compares with.
                this.wallpaperManager.setStream(fileInputStream);
                this.lastDrawable = this.wallpaperManager.getDrawable();
            }
            catch (Exception e) {
                // Any failure, such as a missing file, is logged and rethrown as an AppException;
                // the finally block still closes the stream and ignores errors from closing.
                Log2.error("setWallpaper", e);
                throw new AppException(e);
            }
        }
        finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException ex2) {}
            }
        }
    }
    
    @Override
    public final boolean isRunning() {
        final Drawable current = this.wallpaperManager.getDrawable();
        boolean b = false;
        check: {
            // With no current wallpaper or no prior restore the answer is false.
            if (current == null || this.lastDrawable == null) {
                break check;
            }
            final Bitmap bitmap = ((BitmapDrawable)current).getBitmap();
            final Bitmap bitmap2 = ((BitmapDrawable)this.lastDrawable).getBitmap();
            int same = 0;
            compare: {
                // From API level 12 Bitmap.sameAs compares the images; older levels fall back to
                // the manual check below.
                if (Build.VERSION.SDK_INT >= 12) {
                    same = (bitmap.sameAs(bitmap2) ? 1 : 0);
                    break compare;
                }
                // Different dimensions already mean different images, so the pixel copy is
                // skipped.
                if (bitmap.getWidth() != bitmap2.getWidth() || bitmap.getHeight() != bitmap2.getHeight()) {
                    same = 0;
                    break compare;
                }
                // Each buffer holds height times row bytes, the full pixel data, and the raw bytes
                // are compared; e.g. a 100x50 bitmap with 400 row bytes gives two 20000-byte
                // arrays.
                final ByteBuffer allocate = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
                bitmap.copyPixelsToBuffer(allocate);
                final ByteBuffer allocate2 = ByteBuffer.allocate(bitmap2.getHeight() * bitmap2.getRowBytes());
                bitmap2.copyPixelsToBuffer(allocate2);
                same = (Arrays.equals(allocate.array(), allocate2.array()) ? 1 : 0);
            }
            b = (same != 0);
        }
        return b;
    }
    
    @Override
    public final void stop() {
        try {
            // Clearing resets the wallpaper; an IOException is only logged, so stop never throws
            // it.
            this.wallpaperManager.clear();
        }
        catch (IOException ex) {
            Log2.error("m_wpm.clear", ex);
        }
    }
    
    @Override
    public final void addWebShortcuts(final AppList list) {
        try {
            // Each provider first drops identities it already holds, so repeated calls add no
            // duplicate bookmarks; the generic provider gets no parentId, the two Chrome ones do.
            this.insertBookmarks(this.filterExistingBookmarks(list, this.genericBookmarksUri), this.genericBookmarksUri, false);
        }
        catch (Exception ex) {
            Log2.error("addBookmarks " + this.genericBookmarksUri, ex);
        }
        try {
            this.insertBookmarks(this.filterExistingBookmarks(list, this.chromeProviderBookmarksUri), this.chromeProviderBookmarksUri, true);
        }
        catch (Exception ex2) {
            Log2.error("addBookmarks " + this.chromeProviderBookmarksUri, ex2);
        }
        try {
            this.insertBookmarks(this.filterExistingBookmarks(list, this.chromeBrowserBookmarksUri), this.chromeBrowserBookmarksUri, true);
        }
        catch (Exception ex3) {
            Log2.error("addBookmarks " + this.chromeBrowserBookmarksUri, ex3);
        }
        // The BrowserStore list is updated even when every provider write failed.
        syncBrowserBookmarks(list);
        final AppIterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final Identity identity = (Identity)iterator.next();
            // Only active identities get a launcher shortcut, though every identity was bookmarked
            // above.
            if (identity.active) {
                final Context context = this.context;
                final Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(identity.deviceId));
                final Intent intent2 = new Intent();
                intent2.putExtra("android.intent.extra.shortcut.INTENT", intent);
                intent2.putExtra("android.intent.extra.shortcut.NAME", identity.accountId);
                if (identity.token != null) {
                    // The token is decoded from Base64 into image bytes for the shortcut icon;
                    // without a token no icon extra is added.
                    final byte[] decode = Base64.decode(identity.token, 2);
                    intent2.putExtra("android.intent.extra.shortcut.ICON", BitmapFactory.decodeByteArray(decode, 0, decode.length));
                }
                // With "duplicate" false the launcher is asked not to add a second shortcut of the
                // same name.
                intent2.putExtra("duplicate", false);
                intent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(intent2);
            }
        }
    }
    
    /**
     * Removes matching title/url bookmarks from each provider, and for each identity the first
     * matching BookmarkManager entry. Shortcuts added by addWebShortcuts stay in place.
     */
    @Override
    public final void removeWebShortcuts(final AppList list) {
        this.deleteBookmarks(list, this.genericBookmarksUri);
        this.deleteBookmarks(list, this.chromeProviderBookmarksUri);
        this.deleteBookmarks(list, this.chromeBrowserBookmarksUri);
        final AppIterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final Identity identity = (Identity)iterator.next();
            // The list is fetched again for each identity and the scan stops after one removal, so
            // j always indexes the list as it is when removeBookmark runs.
            final ArrayList bookmarks = BrowserStore.getInstance().getBookmarks();
            for (int size2 = bookmarks.size(), j = 0; j < size2; ++j) {
                final BrowserEntry browserEntry = (BrowserEntry)bookmarks.get(j);
                if (browserEntry.title.equals(identity.accountId) && browserEntry.url.equals(identity.deviceId)) {
                    BrowserStore.getInstance().removeBookmark(j);
                    break;
                }
            }
        }
    }
    
    @Override
    public final void addAppShortcuts(final AppList list) {
        final AppIterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final String packageName = (String)iterator.next();
            // Any failure, such as a package that is not installed, skips that package silently
            // and the loop goes on.
            try {
                // The existing shortcut is removed first so installing again replaces it rather
                // than adding another.
                this.uninstallShortcut(packageName);
                this.context.sendBroadcast(this.buildShortcutIntent(packageName, "com.android.launcher.action.INSTALL_SHORTCUT", true));
            }
            catch (Exception ex) {}
        }
    }
    
    @Override
    public final void removeAppShortcuts(final AppList list) {
        final AppIterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final String packageName = (String)iterator.next();
            try {
                this.uninstallShortcut(packageName);
            }
            catch (Exception ex) {}
        }
    }
    
    private void uninstallShortcut(final String packageName) throws PackageManager.NameNotFoundException {
        this.context.sendBroadcast(this.buildShortcutIntent(packageName, "com.android.launcher.action.UNINSTALL_SHORTCUT", false));
    }
    
    private Intent buildShortcutIntent(final String packageName, final String action, final boolean withIcon) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for an unknown package, which every caller catches.
        final ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(packageName, 128);
        String label;
        try {
            label = this.packageManager.getApplicationLabel(applicationInfo).toString();
        }
        catch (Exception ex) {
            // If the label cannot be loaded, the text from the last dot on is used, dot included:
            // "com.example.notes" gives ".notes".
            label = packageName.substring(packageName.lastIndexOf('.'));
        }
        final Intent launchIntentForPackage = this.packageManager.getLaunchIntentForPackage(packageName);
        // The launch intent is forced to the MAIN action before being wrapped as the shortcut's
        // target.
        launchIntentForPackage.setAction("android.intent.action.MAIN");
        final Intent intent = new Intent();
        intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntentForPackage);
        intent.putExtra("android.intent.extra.shortcut.NAME", label);
        // Only installs carry an icon; the uninstall broadcast names the shortcut by its intent
        // and label.
        if (withIcon) {
            intent.putExtra("android.intent.extra.shortcut.ICON", ((BitmapDrawable)this.packageManager.getApplicationIcon(packageName)).getBitmap());
        }
        intent.putExtra("duplicate", false);
        intent.setAction(action);
        return intent;
    }
    
    private AppList filterExistingBookmarks(final AppList list, final Uri uri) {
        // Works on a copy so the caller's list keeps all entries; only the copy loses matches.
        final AppList list2 = new AppList(list);
        Cursor query = this.context.getContentResolver().query(uri, new String[] { "title", "url" }, "bookmark = 1", (String[])null, (String)null);
        // A null cursor, as from a missing provider, leaves the copy unfiltered.
        if (query != null && query.getCount() > 0) {
            // For each bookmark row at most one matching identity is dropped, compared with
            // null-safe TextUtils.equals; e.g. identities A and B against a provider holding A
            // leave just B.
            for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext()) {
                final String title = query.getString(query.getColumnIndex("title"));
                final String url = query.getString(query.getColumnIndex("url"));
                final AppIterator iterator = list2.iterator();
                while (iterator.hasNext()) {
                    final Identity identity = (Identity)iterator.next();
                    if (android.text.TextUtils.equals(title, identity.accountId) && android.text.TextUtils.equals(url, identity.deviceId)) {
                        // already bookmarked: drop it from the copy
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        if (query != null) {
            query.close();
        }
        return list2;
    }
    
    private void insertBookmarks(final AppList list, final Uri uri, final boolean withParent) {
        final AppIterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final Identity identity = (Identity)iterator.next();
            try {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("title", identity.accountId);
                contentValues.put("url", identity.deviceId);
                if (identity.token != null) {
                    contentValues.put("favicon", Base64.decode(identity.token, 2));
                }
                // bookmark 1 makes the row match the "bookmark = 1" query used by
                // filterExistingBookmarks and deleteBookmarks; created and date are stored as 0.
                contentValues.put("bookmark", 1);
                contentValues.put("created", 0);
                contentValues.put("date", 0);
                // Only the two Chrome providers get parentId 3.
                if (withParent) {
                    contentValues.put("parentId", 3);
                }
                this.context.getContentResolver().insert(uri, contentValues);
            }
            catch (Exception ex) {
                // One failed insert is logged and the rest of the list is still inserted.
                Log2.error("addBookmark", ex);
            }
        }
    }
    
    private void deleteBookmarks(final AppList list, final Uri uri) {
        final AppIterator iterator = list.iterator();
        while (iterator.hasNext()) {
            final Identity identity = (Identity)iterator.next();
            try {
                // The provider is queried anew for each identity, so rows deleted for earlier
                // identities are no longer seen.
                final Cursor query = this.context.getContentResolver().query(uri, new String[] { "_id", "title", "url" }, "bookmark = 1", (String[])null, (String)null);
                if (query != null && query.getCount() > 0) {
                    query.moveToFirst();
                    while (!query.isAfterLast()) {
                        final String title = query.getString(query.getColumnIndex("title"));
                        final String url = query.getString(query.getColumnIndex("url"));
                        if (android.text.TextUtils.equals(title, identity.accountId) && android.text.TextUtils.equals(url, identity.deviceId)) {
                            // Only the first matching row is deleted, by appending its _id to the
                            // provider URI; further duplicates stay.
                            this.context.getContentResolver().delete(ContentUris.withAppendedId(uri, query.getLong(query.getColumnIndex("_id"))), (String)null, (String[])null);
                            break;
                        }
                        query.moveToNext();
                    }
                }
                if (query != null) {
                    query.close();
                }
            }
            catch (Exception ex) {
                Log2.error("addBookmark", ex);
            }
        }
    }
    
    /**
     * Adds a BrowserEntry built from deviceId and accountId for each identity that has no entry
     * with the same title and URL; the store's list is read once before the loop.
     */
    private static void syncBrowserBookmarks(final AppList list) {
        final ArrayList bookmarks = BrowserStore.getInstance().getBookmarks();
        final AppIterator listIterator = list.iterator();
        while (listIterator.hasNext()) {
            final Identity identity = (Identity)listIterator.next();
            final Iterator iterator = bookmarks.iterator();
            boolean found = false;
            while (iterator.hasNext()) {
                final BrowserEntry browserEntry = (BrowserEntry)iterator.next();
                if (browserEntry.title.equals(identity.accountId) && browserEntry.url.equals(identity.deviceId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                BrowserStore.getInstance().addBookmark(new BrowserEntry(identity.deviceId, identity.accountId));
            }
        }
    }
}
