package com.renmeno.clientAPI;

import android.support.v7.AppException;
import android.support.v7.AppList;

/**
 * Home screen control (com.renmeno.android.lib.HomeScreenManager): restore sets the wallpaper
 * from a file, isRunning tells whether it is still the one set, stop clears it;
 * addWebShortcuts/removeWebShortcuts add/remove web shortcuts and bookmarks (lists of Identity);
 * addAppShortcuts/removeAppShortcuts add/remove app shortcuts (lists of package names).
 */
public interface TransferQueue {
    void restore(String filePath) throws AppException;

    boolean isRunning();

    void stop();

    void addWebShortcuts(AppList list);

    void removeWebShortcuts(AppList list);

    void addAppShortcuts(AppList list);

    void removeAppShortcuts(AppList list);
}
