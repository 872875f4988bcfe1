/*
 * Each test starts a ManagementServer with an empty policy and stops it afterwards. The
 * ShadowApplication records every activity start, so the tests can check which screen the app
 * opens. started() drives the main looper while polling that record, and StandIn.await waits for
 * conditions set off by server commands or system broadcasts.
 */
package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v7.LanguageStrings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.mdc.MDActivity;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.PinCodeActivity;
import com.renmeno.mdc.StartApp;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** The alert from the server, the registration PIN, the admin-disabled notice and the expired-password prompt, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AlertAndPromptTest {
    ManagementServer server;
    ShadowApplication app;

    @Before
    public void start() throws Exception {
        server = StandIn.start("<policy/>");
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        StandIn.stop(server);
    }

    /** The next started activity of this class name or action, waiting up to five seconds. */
    Intent started(String screen) throws InterruptedException {
        // Fifty rounds of 100 ms give the five seconds. Each round runs pending main-looper tasks
        // first, then drains every recorded start. Starts of other screens are consumed and lost,
        // so a later call cannot find them.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = app.getNextStartedActivity()) != null; )
                if (screen.equals(next.getAction()) || next.getComponent() != null && screen.equals(next.getComponent().getClassName()))
                    return next;
            Thread.sleep(100);
        }
        throw new AssertionError(screen + " not started");
    }

    @Test
    public void alertFromTheServerPlaysTheAlarm() throws Exception {
        // Registers a 500 ms duration for the default alarm ringtone so the shadow player can
        // prepare it. The create listener captures the player the app makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // The alert command goes to the device StandIn.launch started. The test only requires the
        // resulting player to be playing and to loop.
        assertTrue(server.command(StandIn.launch(server), "alert", "1 5 3"));
        assertTrue(StandIn.await(() -> player[0] != null && player[0].isPlaying()));
        assertTrue(player[0].isLooping());
    }

    @Test
    public void serverAskingForAPinGetsItAndShowsItsErrorToAWrongOne() throws Exception {
        // The server will only accept PIN 2468. The prompt's form is the content view's first
        // child: child 0 shows the message, child 1 is the field and child 2 the button.
        server.setRegistrationPin("2468");
        StartApp.openNext(StartApp.launch());
        PinCodeActivity prompt = Robolectric.buildActivity(PinCodeActivity.class, started(PinCodeActivity.class.getName())).setup().get();
        assertTrue(StandIn.await(StandIn::promptWaits));
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("1357");
        ((Button) form.getChildAt(2)).performClick();
        assertTrue(StandIn.await(() -> {
            ShadowLooper.idleMainLooper();
            return "Wrong PIN".equals(((TextView) form.getChildAt(0)).getText().toString());
        }));
        // After the wrong PIN no device is registered, and the prompt must be started again. The
        // form of the first built activity is reused for the right PIN, which must finish the
        // activity and register a device.
        assertNull(server.anyDevice());

        started(PinCodeActivity.class.getName());
        assertTrue(StandIn.await(StandIn::promptWaits));
        ((EditText) form.getChildAt(1)).setText("2468");
        ((Button) form.getChildAt(2)).performClick();
        assertTrue(StandIn.await(() -> {
            ShadowLooper.idleMainLooper();
            return prompt.isFinishing();
        }));
        assertNotNull(server.anyDevice());
    }

    @Test
    public void deactivatingTheAdminShowsTheNotice() throws Exception {
        StartApp.openNext(StartApp.launch());
        // The admin-disabled broadcast goes straight to a DeviceAdmin instance after the app has
        // started.
        new DeviceAdmin().onReceive(RuntimeEnvironment.getApplication(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        Intent notice = started(MDActivity.class.getName());
        // The notice's type extra must be 4. Building that activity must show a dialog with the
        // adminDisabledTitle text somewhere in its views.
        assertEquals(4, notice.getIntExtra("type", 0));
        Robolectric.buildActivity(MDActivity.class, notice).setup();
        ArrayList<View> found = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, LanguageStrings.getInstance().adminDisabledTitle,
                View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
    }

    @Test
    public void expiredPasswordOpensTheSetPasswordScreen() throws Exception {
        StartApp.openNext(StartApp.launch());
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The app's admin is made active with a sufficient password that expired a minute ago. The
        // password-expiring broadcast must then lead to ACTION_SET_NEW_PASSWORD.
        shadowOf(dpm).setActiveAdmin(MDService.getDeviceManager().getAdminComponent());
        shadowOf(dpm).setActivePasswordSufficient(true);
        shadowOf(dpm).setPasswordExpiration(MDService.getDeviceManager().getAdminComponent(), System.currentTimeMillis() - 60000);
        new DeviceAdmin().onReceive(RuntimeEnvironment.getApplication(), new Intent(DeviceAdminReceiver.ACTION_PASSWORD_EXPIRING));
        started(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
    }
}
