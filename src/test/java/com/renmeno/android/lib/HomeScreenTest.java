package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.AppList;

import com.renmeno.clientAPI.Identity;
import com.renmeno.clientAPI.TransferQueue;
import com.renmeno.mdc.Browser.BrowserEntry;
import com.renmeno.mdc.Browser.BrowserStore;
import com.renmeno.mdc.MDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void webShortcutsBecomeBookmarksAndLauncherShortcutsUntilRemoved() {
        Application app = Robolectric.buildService(MDService.class).create().get().getApplication();
        TransferQueue home = MDService.getDeviceManager().getTransferQueue();
        Identity site = new Identity();
        site.active = true;
        site.deviceId = "https://intranet.example/";
        site.accountId = "Intranet";
        AppList list = new AppList();
        list.add(site);

        home.enqueue(list);
        BrowserEntry entry = (BrowserEntry) BrowserStore.getInstance().getBookmarks().get(0);
        assertEquals("Intranet", entry.title);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Intranet", shortcut.getStringExtra("android.intent.extra.shortcut.NAME"));

        home.dequeue(list);
        assertTrue(BrowserStore.getInstance().getBookmarks().isEmpty());
        assertFalse(home.isRunning());
    }
}
