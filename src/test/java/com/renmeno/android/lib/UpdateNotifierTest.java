package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.CommunitakeManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeno.clientAPI.Controller;
import com.renmeno.mdc.MDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The secure ROM's operating system update: the notice with its release notes, and the countdown to the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifierTest {
    CommunitakeManager rom;
    MDService service;
    UpdateNotifier notifier;
    final List<String> calls = new ArrayList<>();
    boolean batteryOk = true;

    @Before
    public void start() {
        rom = new CommunitakeManager();
        VendorDevice.secureRom(rom);
        service = VendorDevice.start();
        notifier = MDService.getDeviceManager().getUpdateNotifier();
        notifier.attach(new Controller() {
            public void setActive(boolean connected, boolean wifi) { calls.add("active " + connected); }
            public boolean isRunning() { return batteryOk; }
            public void start() { calls.add("downloaded"); }
            public void stop() { calls.add("install chosen"); }
            public void setMode(int reason) { calls.add("failed " + reason); }
            public void onInstallFailed() { calls.add("install failed"); }
        });
    }

    @Test
    public void noticeOffersTheInstallOnlyWithEnoughBattery() {
        notifier.putValue("Update", "Version 2 is ready", service);
        ViewGroup notice = lastDialog();
        assertTrue(message(notice).contains("Release Notes:\nhttp://127.0.0.1:8080/fota/release_notes.html"));
        installButton(notice).performClick();
        assertEquals("[install chosen]", calls.toString());

        batteryOk = false;
        notifier.putValue("Update", "Version 2 is ready", service);
        notice = lastDialog();
        assertTrue(message(notice).endsWith("Please connect to a charger"));
        assertEquals(View.GONE, installButton(notice).getVisibility());
    }

    @Test
    public void countdownStartsTheRomInstallFromTheFile() throws Exception {
        File update = File.createTempFile("update", ".zip");
        notifier.removeKey(update.getPath());
        ShadowLooper.idleMainLooper();
        ViewGroup countdown = lastDialog();
        assertTrue(message(countdown).startsWith("Update will install in "));
        for (int i = 0; i < 90 && rom.state.get("fotaStart") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Update will install in 3", message(countdown));
        assertEquals(15, rom.state.get("setRecoveryPolicy"));
        assertEquals(update.getParent() + "/" + update.getName() + " /cache", rom.state.get("fotaStart"));
    }

    /** The bn dialog's layout: title, message, two inputs, spinner, buttons. */
    static ViewGroup lastDialog() {
        return (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(0);
    }

    static ScrollView find(View view) {
        if (view instanceof ScrollView && ((ViewGroup) ((ScrollView) view).getChildAt(0)).getChildCount() == 6)
            return (ScrollView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (find(((ViewGroup) view).getChildAt(i)) != null)
                return find(((ViewGroup) view).getChildAt(i));
        return null;
    }

    static String message(ViewGroup dialog) {
        return ((TextView) dialog.getChildAt(1)).getText().toString();
    }

    static View installButton(ViewGroup dialog) {
        return ((ViewGroup) dialog.getChildAt(5)).getChildAt(0);
    }
}
