/*
 * Creates and removes Exchange accounts through the Sony Configuration API, using the admin
 * component held by SonyAdmin. addAccount accepts only profiles whose b is 4. It fills a missing
 * address, user, password and port with fixed fallbacks, adds the account, and then posts a
 * notification that opens the email app's account settings. removeAccount uses the Sony call from
 * API level 5 and falls back to the inherited removal below that level or when the call throws.
 */
package com.renmeno.android.lib.Sony;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v7.ao;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.text.TextUtils;
import android.util.Patterns;

import com.renmeno.android.lib.ExchangeAccountManager;
import com.renmeno.android.lib.MotorolaEDM;
import com.renmeno.mdc.tatamdm.R;
import com.sonymobile.enterprise.Configuration;

/**
 * Uses the Sony-specific API to configure Exchange (EAS) accounts.
 */
public final class SonyEmailController extends ExchangeAccountManager {

    Configuration configuration;

    private SonyAdmin adminHelper;

    public SonyEmailController(Context context, MotorolaEDM edm, SonyAdmin sonyAdmin) {
        super(context, edm);
        adminHelper = sonyAdmin;
        configuration = new Configuration(this.context);
    }

    /** Adds the Exchange account through the Sony addEasAccount API and posts a notification for it */
    @Override
    public final ao addAccount(ao profile) {
        try {
            if (profile.b != 4) {
                throw new AppException("type " + profile.b + " not supported");
            }

            String email;
            if (!TextUtils.isEmpty(profile.g)) {
                email = profile.g;
            } else if (!TextUtils.isEmpty(profile.f)) {
                email = "user" + "@" + profile.f;
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    email += ".com";
                }
            } else {
                email = "user" + "@" + "domain" + ".com";
            }
            String user = profile.d != null ? profile.d : "user";
            String passwd = profile.e != null ? profile.e : "pass";
            String sec = null;
            String authMethod = null;
            String domain = profile.f;
            String server = profile.h;
            // A zero i is replaced in the profile itself, with 443 when j is set and 80 otherwise;
            // j also selects "SSL".
            if (profile.i == 0) {
                profile.i = profile.j ? 443 : 80;
            }
            if (profile.j) {
                sec = "SSL";
            }

            boolean sendMsg = false;
            boolean syncMsg = true;
            boolean syncContact = true;
            boolean syncCal = true;

            configuration.addEasAccount(adminHelper.getComponentName(), profile.c, email, user, passwd,
                    domain, server, profile.i, sec, sendMsg, authMethod, syncMsg, syncContact, syncCal);

            // a receives g as given, not the address built above.
            profile.a = profile.g;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(LanguageStrings.getInstance().exchangeConfiguration);
            mBuilder.setContentText(profile.c);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setAutoCancel(true);
            mBuilder.setOngoing(false);

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN, null);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tapping the notification opens the platform email app's AccountSettings activity in
            // a new task.
            notificationIntent.setComponent(new ComponentName("com.android.email", "com.android.email.activity.setup.AccountSettings"));

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            mBuilder.setContentIntent(contentIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The notification id is the hash of c, so adding an account with the same c replaces
            // its earlier notification.
            mNotificationManager.notify(profile.c.hashCode(), mBuilder.build());

            return profile;
        } catch (Exception e) {
            // Any exception, including the AppException for an unsupported type, leaves the method
            // unchanged through rethrow.
            throw rethrow(e);
        }
    }

    @Override
    public final int available() {
        // Adds the 0x2000 bit to the inherited capability bits.
        return super.available() | 0x2000;
    }

    @Override
    public final void removeAccount(final ao policy) throws AppException {
        boolean result = false;
        // Below level 5, or when removeEmailAccount throws for any reason, result stays false and
        // the inherited removal runs instead.
        if (adminHelper.getApiVersion() >= 5) {
            try {
                configuration.removeEmailAccount(adminHelper.getComponentName(), policy.g);
                result = true;
            } catch (Exception e) {
            }
        }
        if (!result) {
            super.removeAccount(policy);
        }
    }

    /** Throws a checked exception from a method that does not declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
