/*
 * Obtains credentials from the user synchronously. requestCredentials registers this receiver,
 * opens MDGetCredendialsActivity with the current values, then blocks its thread on m_waitLock. A
 * broadcast of type 10000 carries the entered values; onReceive copies them into the same ao
 * object and wakes the waiting thread, which unregisters the receiver and returns that object. The
 * activity cannot be left with Back, and if it is destroyed before the credentials are saved it
 * restarts itself with the error flag set.
 */
package com.renmeno.android.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.ao;
import android.support.v7.LanguageStrings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeno.android.lib.common.Receivers;
import com.renmeno.mdc.tatamdm.R;

import java.util.Date;

/**
 * Asks the user for credentials through MDGetCredendialsActivity and waits for the answer.
 */
public class MDGetCredentials extends BroadcastReceiver {

    /**
     * Set by requestCredentials and updated in place by onReceive; the same object is returned.
     */
    ao credentials;

    /**
     * Monitor shared by the blocked requestCredentials thread and onReceive.
     */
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
        Receivers.register(context, this, new IntentFilter("com.renmeno.android.lib.MDGetCredentials"));

        // The data URI is the current time in milliseconds, so each request builds an Intent that
        // differs from earlier ones.
        Intent i = new Intent("", Uri.parse(String.valueOf((new Date()).getTime())), context, MDGetCredendialsActivity.class);
        // NEW_TASK lets the activity start from a non-Activity context; SINGLE_TOP reuses an
        // instance already on top instead of stacking another.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle b = new Bundle();
        // Fields g, d, e and c of ao go under the keys email, username, password and account_name,
        // which the activity reads.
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
                // Blocks until onReceive calls notifyAll, so this must run on a thread other than
                // the one that delivers the broadcast; an interrupt also ends the wait and returns
                // credentials as they are.
                m_waitLock.wait();
            } catch (InterruptedException e) {
            }
        }
        // Unregisters after waking so that later broadcasts no longer change credentials.
        context.unregisterReceiver(this);
        return credentials;
    }

    /**
     * Receives the credentials entered by the user.
     */
    @Override
    public void onReceive(Context context, Intent srcIntent) {
        Bundle b = srcIntent.getExtras();
        // Intents without extras, or with any other type, are ignored; a missing type reads as 0.
        if (b == null) return;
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

    /**
     * The Activity displayed to enter the email credentials.
     */
    public static class MDGetCredendialsActivity extends Activity {

        boolean credentialsSaved = false; // Set once the credentials were submitted, so onDestroy does not reopen the dialog

        /**
         * Static helper that sets the flag on the given activity; it always returns true.
         */
        static boolean markCredentialsSaved(MDGetCredendialsActivity activity) {
            activity.credentialsSaved = true;
            return true;
        }

        static boolean isValidEmail(CharSequence email) {
            // Null and empty text are rejected before the platform email pattern is matched
            // against the whole text.
            return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.email_info_dlg);

            Bundle extra = getIntent().getExtras();
            String accountName = null;
            String username = null;
            String email = null;
            String password = null;
            boolean error = false;
            if (extra != null) {
                accountName = extra.getString("account_name");
                username = extra.getString("username");
                email = extra.getString("email");
                password = extra.getString("password");
                error = extra.getBoolean("error", false);
            }

            final EditText edit_email = (EditText) findViewById(R.id.emailInfoEmail);
            final EditText edit_username = (EditText) findViewById(R.id.emailInfoUsername);
            final EditText edit_password = (EditText) findViewById(R.id.emailInfoPassword);

            final TextView title = (TextView) findViewById(R.id.emailInfoTitle);
            final TextView infoEmail = (TextView) findViewById(R.id.emailInfoTextEmail);
            final TextView infoPassword = (TextView) findViewById(R.id.emailInfoTextPassword);
            final TextView infoUsername = (TextView) findViewById(R.id.emailInfoTextUsername);
            final TextView err = (TextView) findViewById(R.id.emailInfoError);

            // Prefilled values are shown as text; empty or missing ones show a localised hint
            // instead.
            if (email != null && email.length() > 0) edit_email.setText(email);
            else {
                edit_email.setHint(LanguageStrings.getInstance().email);
            }

            if (username != null && username.length() > 0) edit_username.setText(username);
            else {
                edit_username.setHint(LanguageStrings.getInstance().exchangeUsername);
            }

            if (password != null && password.length() > 0) edit_password.setText(password);
            else {
                edit_password.setHint(LanguageStrings.getInstance().password);
            }

            if (accountName != null)
                title.setText(LanguageStrings.getInstance().exchangeSettings + " - " + accountName);
            else {
                title.setText(LanguageStrings.getInstance().exchangeSettings);
            }
            infoEmail.setText(LanguageStrings.getInstance().email);
            infoPassword.setText(LanguageStrings.getInstance().password);
            infoUsername.setText(LanguageStrings.getInstance().exchangeUsername);

            // The error line stays in the layout but is hidden unless the previous credentials
            // failed.
            if (error) {
                err.setVisibility(View.VISIBLE);
                err.setText(LanguageStrings.getInstance().exchangeError);
            } else {
                err.setVisibility(View.INVISIBLE);
            }

            Button buttonOK = (Button) findViewById(R.id.buttonOK);
            // Submission is handled in CredentialsSubmitListener, which receives the edit fields
            // and their labels.
            buttonOK.setOnClickListener(new CredentialsSubmitListener(this,
                    edit_email, edit_username, edit_password,
                    infoEmail, infoUsername, infoPassword
            ));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Keeps the soft keyboard visible whenever the dialog returns to the foreground.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unless the credentials were saved, the same intent is relaunched with error set, so
            // the dialog reopens while requestCredentials keeps waiting.
            if (!credentialsSaved) {
                Intent i = getIntent();
                i.putExtra("error", true);
                finish();
                startActivity(i);
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back is consumed so the dialog cannot be dismissed that way.
            if (keyCode == KeyEvent.KEYCODE_BACK) return true;
            return super.onKeyDown(keyCode, event);
        }
    }
}
