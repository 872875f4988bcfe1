package com.renmeno.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.ao;

import java.util.Date;

/**
 * Asks the user for credentials through MDGetCredendialsActivity and waits for the answer.
 */
public class MDGetCredentials extends BroadcastReceiver {

    ao credentials;

    private Object m_waitLock = new Object();

    /**
     * Shows the credentials dialog and blocks until the user submits it.
     *
     * @param context     Context
     * @param c           The credentials;
     * @param hadFailures true if the previous credentials failed
     * @return the new credentials
     */
    public final ao requestCredentials(Context context, ao c, boolean hadFailures) {
        credentials = c;
        context.registerReceiver(this, new IntentFilter("com.renmeno.android.lib.MDGetCredentials"));

        Intent i = new Intent("", Uri.parse(String.valueOf((new Date()).getTime())), context, MDGetCredentials$MDGetCredendialsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle b = new Bundle();
        b.putString("email", c.g);
        b.putString("username", c.d);
        b.putString("password", c.e);
        b.putString("account_name", c.c);
        b.putBoolean("error", hadFailures);
        i.putExtras(b);
        context.startActivity(i);

        // Wait for the credentials to come back
        synchronized (m_waitLock) {
            try {
                m_waitLock.wait();
            } catch (InterruptedException e) {
            }
        }
        context.unregisterReceiver(this);
        return credentials;
    }

    /**
     * Receives the credentials entered by the user.
     */
    @Override
    public void onReceive(Context context, Intent srcIntent) {
        Bundle b = srcIntent.getExtras();
        int eventType = b.getInt("type");
        if (eventType == 10000) {
            credentials.g = b.getString("email");
            credentials.d = b.getString("username");
            credentials.e = b.getString("password");
            // Wake up the waiting request
            synchronized (m_waitLock) {
                m_waitLock.notifyAll();
            }
        }
    }
}
