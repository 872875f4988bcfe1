package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renmeno.mdc.Browser.BrowserEntry;
import com.renmeno.mdc.Browser.BrowserStore;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void webShortcutsOfThePolicyBecomeBookmarksAndLauncherShortcutsUntilRemoved() throws Exception {
        ManagementServer server = StandIn.start(StandIn.POLICY.replace("</policy>",
                "<home_screen><web_shortcut><url>https://intranet.example/</url><name>Intranet</name></web_shortcut></home_screen></policy>"));
        MDService service = Robolectric.buildService(MDService.class).create().get();
        SyncController controller = service.getController();
        Application app = service.getApplication();
        try {
            StandIn.sync(controller);
            BrowserEntry entry = (BrowserEntry) BrowserStore.getInstance().getBookmarks().get(0);
            assertEquals("Intranet", entry.title);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The shortcut request is expected to be the last broadcast the application sent
            // during the sync.
            Intent shortcut = sent.get(sent.size() - 1);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
            assertEquals("Intranet", shortcut.getStringExtra("android.intent.extra.shortcut.NAME"));

            // This is the same policy with the shortcut dropped, so the next sync must take the
            // bookmark away.
            server.setPolicy(StandIn.POLICY.replace("</policy>", "<home_screen></home_screen></policy>"));
            StandIn.sync(controller);
            assertTrue(BrowserStore.getInstance().getBookmarks().isEmpty());
        } finally {
            controller.unregisterPush();
            server.stop();
        }
    }
}
