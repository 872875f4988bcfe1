package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v7.AppInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.lib.common.ScanState;
import com.renmeno.clientAPI.LifecycleHandle;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.PinCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertAndPromptTest {
    MDService service;
    ShadowApplication app;

    @Before
    public void start() {
        service = Robolectric.buildService(MDService.class).create().get();
        app = shadowOf((Application) service.getApplicationContext());
    }

    @Test
    public void lockAppHandsOverToTheLockScreen() {
        AppInfo blocked = new AppInfo();
        blocked.id = "com.example.game";
        MDService.getDeviceManager().getDeviceSecurity().lockApp(blocked, "Ask your administrator");
        Intent lock = app.getNextStartedActivity();
        assertEquals("com.renmeno.mdc.AppLockActivity", lock.getComponent().getClassName());
        assertEquals("com.example.game", lock.getStringExtra("BUNDLE_LOCK_APP_ID"));
        assertEquals("Ask your administrator", lock.getStringExtra("BUNDLE_PASSWORD_STR"));
        assertTrue(ASecurity.appLockShown);
    }

    @Test
    public void alarmSoundPlaysForItsLength() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MDService.getDeviceManager().getDeviceSecurity().playAlert(3, 5, 1);
        long before = System.currentTimeMillis();
        MDService.getDeviceManager().getDeviceSecurity().playAlert(1, 5, 1);
        assertTrue("the looped alarm blocks for its length", System.currentTimeMillis() - before >= 1000);
    }

    @Test
    public void pinPromptWakesTheRequesterAndShowsErrors() throws Exception {
        LifecycleHandle prompt = MDService.getDeviceManager().getLifecycleHandle();
        Thread requester = new Thread(prompt::requestPinCode);
        requester.start();
        Intent open = null;
        for (int i = 0; i < 50 && open == null; i++) {
            Thread.sleep(100);
            open = app.getNextStartedActivity();
        }
        assertEquals(PinCodeActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<PinCodeActivity> controller = Robolectric.buildActivity(PinCodeActivity.class, open).setup();
        PinCodeActivity activity = controller.get();
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("123456");
        ((Button) form.getChildAt(2)).performClick();
        requester.join(5000);
        assertFalse(requester.isAlive());
        assertEquals("123456", PinCodeActivity.getPinCode());
        assertEquals(1, ScanState.getInstance().getState());

        prompt.showError("Wrong PIN");
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong PIN", ((TextView) form.getChildAt(0)).getText().toString());
        prompt.notifyDelivered();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
