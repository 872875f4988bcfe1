/*
 * Opens CTService.CTServiceActivity with a message, a package name and an APK path, then drives
 * its confirmation dialog. The tests check the installer intent, how the activity reacts to
 * PACKAGE_ADDED broadcasts and the value it writes to the shared ScanState. Confirming starts an
 * ACTION_VIEW for the package-archive type, and a PACKAGE_ADDED for exactly the expected package
 * then sets the state to 1 and finishes the activity. An install of another package leaves it
 * open, and cancelling sets the state to -1 and finishes.
 */
package com.renmeno.android.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CTServiceActivityTest {
    CTService.CTServiceActivity open(String packageName) {
        Intent intent = new Intent().putExtra(CTService.CTServiceActivity.EXTRA_MESSAGE, "Install the service?")
                .putExtra(CTService.CTServiceActivity.EXTRA_PACKAGE, packageName)
                .putExtra(CTService.CTServiceActivity.EXTRA_PATH, "/sdcard/service.apk");
        // After setup the dialog is already showing, so each test reads it straight from
        // ShadowAlertDialog.getLatestDialog.
        return Robolectric.buildActivity(CTService.CTServiceActivity.class, intent).setup().get();
    }

    @Test
    public void confirmInstallsAndReportsTheAddedPackage() {
        CTService.CTServiceActivity activity = open("com.example.service");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.service")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ScanState.getInstance().getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherInstallKeepsWaitingForTheExpectedPackage() {
        CTService.CTServiceActivity activity = open("com.example.service");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // This name only begins with the expected package, so the match must be on the whole name
        // for the activity to stay open.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.service.helper")));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.service")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ScanState.getInstance().getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelTellsTheWaiterItWasDismissed() {
        // No package is passed here; cancel must still report -1.
        CTService.CTServiceActivity activity = open(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, ScanState.getInstance().getState());
        assertTrue(activity.isFinishing());
    }
}
