package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.CommunitakeManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.UpdateController;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The secure ROM's operating system update: the ROM's offer, the notice with its release notes, and the countdown to the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifierTest {
    @Test
    public void updateOfferedByTheRomShowsTheNoticeAndInstallsOnTheUsersChoice() throws Exception {
        CommunitakeManager rom = new CommunitakeManager();
        VendorDevice.secureRom(rom);
        MDService service = VendorDevice.start();
        // Port 0 picks a free local port, which is read back below to build the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", x -> {
            // The declared length 5 matches the five bytes of "image", which the test later reads
            // back from the downloaded file.
            x.sendResponseHeaders(200, 5);
            x.getResponseBody().write("image".getBytes());
            x.close();
        });
        images.start();
        try {
            service.sendBroadcast(new Intent(UpdateController.OFFER).putExtra("url", "http://127.0.0.1:" + images.getAddress().getPort() + "/update.zip"));
            // Polls for up to ten seconds, idling the main looper each round so posted work runs,
            // until a dialog exists.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            ViewGroup notice = lastDialog();
            assertTrue(message(notice).startsWith("An operating system update is available"));
            // The release notes address is fixed at port 8080, not the port of the image server.
            assertTrue(message(notice).contains("Release Notes:\nhttp://127.0.0.1:8080/fota/release_notes.html"));

            installButton(notice).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(message(lastDialog()).startsWith("Update will install in "));
            // Waits up to nine seconds, through the countdown, for the ROM's fotaStart to be
            // called.
            for (int i = 0; i < 90 && rom.state.get("fotaStart") == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            File image = new File(service.getFilesDir(), "update.zip");
            assertEquals(15, rom.state.get("setRecoveryPolicy"));
            // fotaStart receives the image path in the files directory, then a space, then /cache.
            assertEquals(image.getParent() + "/update.zip /cache", rom.state.get("fotaStart"));
            assertEquals("image", new String(Files.readAllBytes(image.toPath())));
        } finally {
            images.stop(0);
        }
    }

    /** The bn dialog's layout: title, message, two inputs, spinner, buttons. */
    static ViewGroup lastDialog() {
        return (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(0);
    }

    static ScrollView find(View view) {
        // Matches a ScrollView whose first child has exactly six children. Otherwise it searches
        // the children depth first and returns the first match, or null if there is none.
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
        // Child 5 is the button row, and its first child is the install button.
        return ((ViewGroup) dialog.getChildAt(5)).getChildAt(0);
    }
}
