/*
 * Holds the browser's bookmarks and visit history in one lazily created instance and writes each
 * change to a private app file. Bookmarks live in an ArrayList that is saved whole after each add,
 * remove or clear. History lives in a HistoryMap that is fed each entry's URL and entry, and it is
 * written out as a date-sorted Vector. Building that Vector also caches it in sortedHistory, which
 * getHistory indexes, so positions refer to the last sort, whether a caller or a save did it.
 */
package com.renmeno.mdc.Browser;

import android.content.Context;
import android.support.v7.Log2;
import android.support.v7.HistoryMap;

import com.renmeno.mdc.MDApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public final class BrowserStore {
    private static volatile BrowserStore instance = null;
    private HistoryMap history;
    private ArrayList bookmarks;
    private Vector sortedHistory;

    /**
     * Reads both files during construction, so the first getInstance call does file I/O on the
     * calling thread. A missing or unreadable bookmark file yields an empty list.
     */
    private BrowserStore() {
        this.history = new HistoryMap();
        this.bookmarks = (ArrayList)BrowserStore.getObject("browser_bookmarks.sav");
        if(this.bookmarks == null) {
            this.bookmarks = new ArrayList();
        }
        
        this.loadHistory();
    }
    
    /**
     * Synchronized so that concurrent first calls cannot build two stores.
     */
    public static synchronized BrowserStore getInstance() {
        if(instance == null) {
            instance = new BrowserStore();
        }

        return instance;
    }

    /**
     * Returns the live list, not a copy, and changes made through it reach the file only on a
     * later save.
     */
    public final ArrayList getBookmarks() {
        return this.bookmarks;
    }
    
    public final BrowserEntry getBookmark(int index) {
        return (index >= 0 && index < this.bookmarks.size())?(BrowserEntry)this.bookmarks.get(index):null;
    }
    
    public final boolean hasBookmarks() {
    	return this.bookmarks.size() > 0;
    }
    
    public final void addBookmark(BrowserEntry entry) {
    	this.bookmarks.add(entry);
    	this.saveBookmarks();
    }
    
    /**
     * An index at or past the end removes nothing, but the list is still saved.
     */
    public final void removeBookmark(int index) {
    	if(index < this.bookmarks.size()) 
    		this.bookmarks.remove(index);
    	this.saveBookmarks();
    }
    
    public final void clearBookmarks() {
    	this.bookmarks.clear();
    	this.saveBookmarks();
    }

    /**
     * Each add rewrites the whole history file and sorts every entry first.
     */
    public final void addHistory(BrowserEntry entry) {
        this.history.a(entry.url, entry);
        this.saveHistory();
    }
    
    public final boolean hasHistory() {
        return this.history.b() > 0;
    }

    public final BrowserEntry getHistory(int index) {
        return (index >= 0 && index < this.sortedHistory.size())?(BrowserEntry)this.sortedHistory.get(index):null;
    }

    /**
     * Copies the map's entries into a new Vector and sorts it by date, oldest first: an entry from
     * Sunday comes before one from Monday.
     */
    public final Vector getSortedHistory() {
        Vector ret = new Vector();
        Enumeration e = this.history.c();

        while(e.hasMoreElements()) {
            ret.add((BrowserEntry)e.nextElement());
        }

        Collections.sort(ret);
        sortedHistory = ret;
        return ret;
    }
    
    public final Vector getHistoryUrls() {
        Vector ret = new Vector();
        Enumeration e = this.history.c();

        while(e.hasMoreElements()) {
            BrowserEntry entry = (BrowserEntry)e.nextElement();
            String url = entry.url;
            int protend = url.indexOf("://");
            if(protend != -1) {
            	url = url.substring(protend + 3, url.length());
            }
            ret.add(url);
        }

        return ret;
    }

    public final void clearHistory() {
        this.history.a();
        this.saveHistory();
    }
    
    private void saveBookmarks() {
        BrowserStore.storeObject("browser_bookmarks.sav", this.bookmarks);
    }

    private void saveHistory() {
        BrowserStore.storeObject("browser_history.sav", this.getSortedHistory());
    }

    /**
     * The saved Vector is sorted by date, so entries go back into the map oldest first.
     */
    private void loadHistory() {
        Vector data = (Vector)BrowserStore.getObject("browser_history.sav");
        if(data != null) {
            for (BrowserEntry entry : (Vector<BrowserEntry>) data) {
                this.history.a(entry.url, entry);
            }

        }
    }

    /**
     * Writes one serialized object to a private app file and replaces its earlier contents. Any
     * failure is logged and swallowed, so callers cannot tell that it failed.
     */
    private static void storeObject(String filename, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;

        try {
            Context context = MDApplication.getAppContext().getApplicationContext();
            fos = context.openFileOutput(filename, 0);
            os = new ObjectOutputStream(fos);
            os.writeObject(object);
        } catch (Exception e) {
            Log2.error("WebBrowserActivity.storeObject", e);
        } finally {
            try {
                // Closing the object stream also closes the file stream beneath it, so only one of
                // them needs closing.
                if(os != null) {
                    os.close();
                } else if(fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
                ;
            }
        }

    }

    /**
     * Returns null on any failure, including a missing file, and the constructor and loadHistory
     * treat that as no saved data.
     */
    private static Object getObject(String filename) {
        Object ret = null;
        FileInputStream fis = null;
        ObjectInputStream is = null;

        try {
            Context context = MDApplication.getAppContext().getApplicationContext();
            fis = context.openFileInput(filename);
            is = new ObjectInputStream(fis);
            ret = is.readObject();
        } catch (Exception e) {
            Log2.info("WebBrowserActivity.getObject", e);
        } finally {
            try {
                if(is != null) {
                    is.close();
                } else if(fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
                ;
            }

        }

        return ret;
    }

}
