/*
 * Lists, adds and removes email accounts on the device for the StreamAdapter interface. getStream
 * reports the device's Exchange accounts as ao entries; removal goes through the platform
 * AccountManager and also through the edm helper when it is present and available, while adding
 * works only through that helper. getStream and available both depend on API level 5 or higher.
 */
package com.renmeno.android.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.support.v7.ao;
import android.support.v7.AppList;
import android.support.v7.AppIterator;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.clientAPI.StreamAdapter;

public class ExchangeAccountManager implements StreamAdapter
{
    private final String googleAccountType = "com.google";
    private final String exchangeAccountType = "com.android.exchange";
    protected Context context;
    private MotorolaEDM edm;
    
    public ExchangeAccountManager(final Context context, final MotorolaEDM edm) {
        this.context = context;
        this.edm = edm;
    }
    
    @Override
    public AppList getStream() {
        // Stays null below API level 5, so callers get null there rather than an empty list.
        AppList list = null;
        if (Build.VERSION.SDK_INT >= 5) {
            list = new AppList();
            final Account[] getAccounts = AccountManager.get(this.context).getAccounts();
            int n = 0;
            // Accounts of other types are skipped and n counts only Exchange accounts, so entries
            // get ids "0", "1", ... in AccountManager order; e.g. Google, Exchange, Exchange
            // yields "0" and "1".
            for (int length = getAccounts.length, i = 0; i < length; ++i) {
                final Account account = getAccounts[i];
                if (account.type.equalsIgnoreCase("com.android.exchange")) {
                    final ao accountEntry = new ao();
                    accountEntry.c = account.name;
                    accountEntry.a = String.valueOf(n++);
                    // b is set to 4, the value removeAccount maps back to the Exchange account
                    // type.
                    accountEntry.b = 4;
                    list.add(accountEntry);
                }
            }
        }
        return list;
    }
    
    @Override
    public ao addAccount(final ao accountEntry) throws AppException {
        ao provisionEmailAccount = null;
        // Without an available edm helper adding is refused; otherwise the helper's result is
        // returned as is.
        if (this.edm != null && this.edm.isAvailable()) {
            provisionEmailAccount = this.edm.provisionEmailAccount(accountEntry);
        }
        else {
            throw new AppException("not supported");
        }
        return provisionEmailAccount;
    }
    
    @Override
    public void setStream(final AppList list) throws AppException {
        final AppIterator iterator = list.iterator();
        // Each entry goes through removeAccount, so an AppException from the helper stops the loop
        // and later entries stay.
        while (iterator.hasNext()) {
            this.removeAccount((ao)iterator.next());
        }
    }
    
    @Override
    public final void flush() {
        // Removes every account the AccountManager lists, of any type, not just those getStream
        // reports; the removals are not awaited.
        final AccountManager value = AccountManager.get(this.context);
        final Account[] accounts = value.getAccounts();
        for (int length = accounts.length, i = 0; i < length; ++i) {
            value.removeAccount(accounts[i], null, null);
        }
    }
    
    @Override
    public int available() {
        int n = 0;
        if (Build.VERSION.SDK_INT >= 5) {
            // Gives 0 below API level 5, otherwise 20480, or 28672 when the edm helper is
            // available.
            n = 20480;
            if (this.edm != null && this.edm.isAvailable()) {
                n = 28672;
            }
        }
        return n;
    }
    
    /**
     * With a name, b of 4 removes an Exchange account and 2 a Google one; any other value removes
     * nothing. The EDM, when available, also removes the account its add gave back (by the id in a).
     */
    public void removeAccount(final ao accountEntry) throws AppException {
        final AccountManager value = AccountManager.get(this.context);
        if (accountEntry.c != null) {
            Account account = null;
            if (accountEntry.b == 4) {
                account = new Account(accountEntry.c, "com.android.exchange");
            }
            else if (accountEntry.b == 2) {
                account = new Account(accountEntry.c, "com.google");
            }
            if (account != null) {
                // A failed platform removal is only logged, so the helper step below still runs.
                try {
                    value.removeAccount(account, null, null);
                }
                catch (Exception ex) {
                    Log2.error("am.removeAccount", ex);
                }
            }
        }
        if (this.edm != null && this.edm.isAvailable()) {
            this.edm.removeEmailAccount(accountEntry);
        }
    }
}
