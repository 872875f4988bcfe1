/*
 * Checks the e-mail configuration adapter against Robolectric's account store. Each test starts a
 * service with one Exchange and one Google account, then either reads the Exchange accounts with
 * getStream and removes them with setStream, or clears every account with flush.
 */
package com.renmeno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.support.v7.AppList;
import android.support.v7.ao;

import com.renmeno.clientAPI.StreamAdapter;
import com.renmeno.mdc.MDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // The adapter is read after both accounts exist, so what it lists comes from this
        // two-account store.
        email = MDService.getDeviceManager().getEmailConfig();
    }

    @Test
    public void listsAndRemovesTheExchangeAccounts() throws Exception {
        AppList list = email.getStream();
        // Only the com.android.exchange account is listed; the com.google one is left out.
        assertEquals(1, list.size());
        assertEquals("ann@corp.test", ((ao) list.iterator().next()).c);
        // Handing the listed accounts back removes them, while the Google account must survive.
        email.setStream(list);
        assertEquals(0, accounts.getAccountsByType("com.android.exchange").length);
        assertEquals(1, accounts.getAccountsByType("com.google").length);
    }

    @Test
    public void removesAllAccounts() {
        email.flush();
        // The removal finishes only after the main looper's queued work has run, so the count is
        // checked after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, accounts.getAccounts().length);
    }
}
