package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.AppException;
import android.support.v7.AppList;
import android.support.v7.ao;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.app.admin.DevicePolicyManagerExt;
import com.renmeno.clientAPI.StreamAdapter;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ExchangeAccountsTest {
    MDService service;
    AccountManager accounts;
    StreamAdapter email;

    @Before
    public void start() {
        service = Robolectric.buildService(MDService.class).create().get();
        accounts = AccountManager.get(service);
        shadowOf(accounts).addAccount(new Account("ann@corp.test", "com.android.exchange"));
        shadowOf(accounts).addAccount(new Account("ann@gmail.test", "com.google"));
        email = MDService.getDeviceManager().getEmailConfig();
    }

    static ao exchange(String address) {
        ao account = new ao();
        account.b = 4;
        account.c = "Work";
        account.g = address;
        account.h = "mail.corp.test";
        account.j = true;
        return account;
    }

    @Test
    public void listsAndRemovesTheExchangeAccounts() throws Exception {
        AppList list = email.getStream();
        assertEquals(1, list.size());
        assertEquals("ann@corp.test", ((ao) list.iterator().next()).c);
        email.setStream(list);
        assertEquals(0, accounts.getAccountsByType("com.android.exchange").length);
        assertEquals(1, accounts.getAccountsByType("com.google").length);
    }

    @Test
    public void removesAllAccounts() {
        email.flush();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, accounts.getAccounts().length);
    }

    @Test
    public void addingNeedsAVendorApi() {
        assertEquals(0x5000, email.available());
        try {
            email.addAccount(exchange("ann@corp.test"));
            throw new AssertionError("added");
        } catch (AppException e) {
            assertEquals("not supported", e.getMessage());
        }
    }

    @Test
    public void addsAndRemovesThroughTheMotorolaApi() throws Exception {
        ComponentName admin = MDService.getDeviceManager().getAdminComponent();
        shadowOf((android.app.admin.DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        ExchangeAccountManager motorola = new ExchangeAccountManager(service, new MotorolaEDM(service, admin));
        assertEquals(0x7000, motorola.available());
        ao added = motorola.addAccount(exchange("bob@corp.test"));
        assertEquals("bob@corp.test", DevicePolicyManagerExt.emailAccounts.get(0).emailAddress);
        assertEquals("bob@corp.test", DevicePolicyManagerExt.emailAccounts.get(0).userName);
        added.c = null; // no device account name: removal goes to the vendor API
        motorola.removeAccount(added);
        assertEquals(0, DevicePolicyManagerExt.emailAccounts.size());
    }

    @Test
    public void credentialsPromptHandsBackWhatTheUserEntered() throws Exception {
        final ao account = exchange(null);
        final AtomicReference<ao> answer = new AtomicReference<ao>();
        Thread caller = new Thread() {
            public void run() { answer.set(new MDGetCredentials().requestCredentials(service, account, false)); }
        };
        caller.start();
        Intent prompt = null;
        for (int n = 0; n < 100 && prompt == null; n++) {
            Thread.sleep(50);
            prompt = shadowOf(service.getApplication()).getNextStartedActivity();
        }
        Activity activity = Robolectric.buildActivity(MDGetCredentials.MDGetCredendialsActivity.class, prompt).setup().get();
        ((EditText) activity.findViewById(R.id.emailInfoEmail)).setText("carl@corp.test");
        ((EditText) activity.findViewById(R.id.emailInfoUsername)).setText("carl");
        ((EditText) activity.findViewById(R.id.emailInfoPassword)).setText("pw1");
        activity.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        caller.join(5000);
        assertTrue(activity.isFinishing());
        assertEquals("carl@corp.test", answer.get().g);
        assertEquals("carl", answer.get().d);
        assertEquals("pw1", answer.get().e);
    }

    @Test
    public void credentialsPromptStaysOpenOnAnInvalidEmail() {
        Intent prompt = new Intent(service, MDGetCredentials.MDGetCredendialsActivity.class).putExtra("account_name", "Work");
        Activity activity = Robolectric.buildActivity(MDGetCredentials.MDGetCredendialsActivity.class, prompt).setup().get();
        ((EditText) activity.findViewById(R.id.emailInfoEmail)).setText("not-an-address");
        activity.findViewById(R.id.buttonOK).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.emailInfoTextEmail)).getCurrentTextColor());
        assertTrue(shadowOf(service.getApplication()).getBroadcastIntents().isEmpty());
    }
}
