/*
 * Checks that the power-menu flag keeps system dialogs closed. With power_menu_disabled at 1 the
 * app sends close-system-dialogs broadcasts. After the policy switches to 0, the count of those
 * broadcasts in the application's history must stop growing.
 */
package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogsTest {
    @Test
    public void systemDialogsAreClosedWhileThePolicyDisablesThePowerMenu() throws Exception {
        ManagementServer server = StandIn.start(StandIn.POLICY.replace("</policy>", "<power_menu_disabled>1</power_menu_disabled></policy>"));
        MDService service = Robolectric.buildService(MDService.class).create().get();
        SyncController controller = service.getController();
        Application app = (Application) service.getApplicationContext();
        try {
            StandIn.sync(controller);
            assertTrue(StandIn.await(() -> closed(app) > 0));

            server.setPolicy(StandIn.POLICY.replace("</policy>", "<power_menu_disabled>0</power_menu_disabled></policy>"));
            StandIn.sync(controller);
            // The first wait lets a close already under way go out; after that, the count must
            // hold over the next 1.1 seconds.
            Thread.sleep(600);
            int count = closed(app);
            Thread.sleep(1100);
            assertEquals(count, closed(app));
        } finally {
            controller.unregisterPush();
            server.stop();
        }
    }

    /**
     * Counts every ACTION_CLOSE_SYSTEM_DIALOGS broadcast the application has sent so far.
     */
    static int closed(Application app) {
        int closed = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            closed += Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction()) ? 1 : 0;
        return closed;
    }
}
