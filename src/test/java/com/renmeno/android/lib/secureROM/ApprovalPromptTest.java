/*
 * Starts the app from its launcher on a secure ROM at API version 4, sends USB and microphone
 * approval-request broadcasts to the running service, and clicks the prompt that each one raises.
 * Outcomes are read from the ROM's approvals list as usb:true, usb:false, mic:true or mic:false,
 * in click order. ask fetches the security object after each broadcast and returns its usbDialog
 * or micDialog field, depending on whether the action contains usb.
 */
package com.renmeno.android.lib.secureROM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.CommunitakeManager;
import android.support.v7.bn;

import com.renmeno.android.lib.VendorDevice;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** From the app's start, the secure ROM asks the user before a USB connection or a microphone use is let through. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalPromptTest {
    CommunitakeManager rom;
    MDService service;
    ASecureRomSecurity security;

    @Before
    public void start() throws Exception {
        rom = new CommunitakeManager();
        rom.setApiVersion(4);
        VendorDevice.secureRom(rom);
        StartApp.openNext(StartApp.launch());
        service = MDService.getInstance();
    }

    bn ask(String action) {
        // The same requester extras are sent for USB requests too.
        service.sendBroadcast(new Intent(action).putExtra("renmeno.mic.requester.app.name", "Recorder")
                .putExtra("renmeno.mic.requester.app.package", "com.example.recorder"));
        ShadowLooper.idleMainLooper();
        // the one the service made when it started, whose receivers took the request
        security = (ASecureRomSecurity) MDService.getDeviceManager().getDeviceSecurity();
        return action.contains("usb") ? security.usbDialog : security.micDialog;
    }

    @Test
    public void usbApprovalWantsTheGlobalPasswordWhenTheRomRequiresIt() {
        // USB state 2 and global password 4711 are set on the ROM before the request arrives.
        rom.setUsbState(2);
        rom.setGlobalPassword("4711");
        bn prompt = ask("renmeno.usb.user.approval.request");
        assertTrue(prompt.a.isShowing());

        prompt.d.setText("1234");
        prompt.g.performClick();
        assertTrue("a wrong password approves nothing", rom.approvals.isEmpty());
        assertTrue(prompt.a.isShowing());

        prompt.d.setText("4711");
        prompt.g.performClick();
        // Only the matching global password records an approval, and a single one despite the
        // earlier attempt.
        assertEquals(Collections.singletonList("usb:true"), rom.approvals);
        assertFalse(prompt.a.isShowing());
    }

    @Test
    public void usbDenialAndUnplugging() {
        // A denial records usb:false as the list's only entry.
        ask("renmeno.usb.user.approval.request").h.performClick();
        assertEquals(Collections.singletonList("usb:false"), rom.approvals);

        bn prompt = ask("renmeno.usb.user.approval.request");
        // A second prompt is closed by the power-disconnected broadcast once the looper delivers
        // it.
        service.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertFalse("unplugging cancels the prompt", prompt.a.isShowing());
    }

    @Test
    public void microphoneApprovalAndDenial() {
        // Each ask raises a new prompt, so the two clicks land on separate dialogs.
        ask("renmeno.mic.user.approval.request").g.performClick();
        ask("renmeno.mic.user.approval.request").h.performClick();
        assertEquals(Arrays.asList("mic:true", "mic:false"), rom.approvals);
    }
}
