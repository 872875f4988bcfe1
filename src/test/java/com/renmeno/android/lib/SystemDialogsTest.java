package com.renmeno.android.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renmeno.mdc.MDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogsTest {
    @Test
    public void systemDialogsAreClosedWhileThePowerMenuIsDisabled() throws Exception {
        MDService service = Robolectric.buildService(MDService.class).create().get();
        ALauncher launcher = (ALauncher) MDService.getDeviceManager().getLauncher();
        launcher.setPowerMenuDisabled(true);
        Thread.sleep(700);
        boolean closed = false;
        for (Intent i : shadowOf((Application) service.getApplicationContext()).getBroadcastIntents())
            closed |= Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction());
        assertTrue(closed);

        launcher.setPowerMenuDisabled(false);
        for (int i = 0; i < 20 && launcher.isClosing(); i++)
            Thread.sleep(100);
        assertFalse(launcher.isClosing());
    }
}
