package com.renmeno.clientAPI;

import android.support.v7.AppException;
import android.support.v7.AppList;

/**
 * Home screen control (com.renmeno.android.lib.HomeScreenManager): restore sets the wallpaper
 * from a file, isRunning tells whether it is still the one set, stop clears it; enqueue/dequeue
 * add/remove web shortcuts and bookmarks (lists of WebShortcut); complete/cancel add/remove app
 * shortcuts (lists of package names).
 */
public interface HomeScreenControl {
    void restore(String filePath) throws AppException;

    boolean isRunning();

    void stop();

    void enqueue(AppList list);

    void dequeue(AppList list);

    void complete(AppList list);

    void cancel(AppList list);
}
