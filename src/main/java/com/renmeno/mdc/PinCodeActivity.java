/*
 * Builds the prompt in code and hands the answer over through shared state: the static pinCode,
 * read by getPinCode, and the ScanState singleton, whose waiters are woken under its monitor. The
 * broadcast receiver is registered at the end of onCreate and unregistered in onDestroy, so it
 * follows the screen's life.
 */
package com.renmeno.mdc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.LanguageStrings;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.android.lib.common.Receivers;
import com.renmeno.android.lib.common.ScanState;

/**
 * The PIN prompt that PinCodeNotifier.requestPinCode opens: the user enters the PIN given by the
 * administrator. OK sets the shared ScanState to 1, cancel to -1; either wakes the waiting
 * requester. Broadcast com.renmeno.mydevice.pincode.message: type 10000 shows the error (the
 * prompt stays open), 10001 (delivered) and 10002 (synchronised) close it.
 */
public class PinCodeActivity extends Activity {
    /**
     * Volatile because the UI thread writes it while the waiting requester, on another thread,
     * reads it.
     */
    private static volatile String pinCode;
    TextView message;
    EditText pin;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 10000) {
                // The error replaces the prompt text and the field is cleared for a new try.
                message.setText(intent.getStringExtra("error"));
                pin.setText("");
            } else if (type == 10001 || type == 10002) {
                finish();
            }
        }
    };

    /** The PIN entered last, or null. */
    public static String getPinCode() {
        return pinCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageStrings strings = LanguageStrings.getInstance();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(this);
        message.setText(strings.loginPincode);
        pin = new EditText(this);
        // Digits only, and masked like a password.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button ok = new Button(this);
        ok.setText(strings.ok);
        // Trimmed first, so a PIN of only spaces counts as empty and answer ignores it.
        ok.setOnClickListener(v -> answer(pin.getText().toString().trim(), 1));
        Button cancel = new Button(this);
        cancel.setText(strings.cancel);
        cancel.setOnClickListener(v -> {
            // The empty check in answer applies only to state 1, so this null code is never
            // dereferenced.
            answer(null, -1);
            finish();
        });
        layout.addView(message);
        layout.addView(pin);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
        Receivers.register(this, receiver, new IntentFilter("com.renmeno.mydevice.pincode.message"));
    }

    /** Hands the answer to the waiting requester. */
    void answer(String code, int state) {
        // An empty OK does nothing: the state stays as it was and no waiter is woken.
        if (state == 1 && code.length() == 0)
            return;
        // Set before notifyAll, so a woken requester that calls getPinCode sees this answer.
        pinCode = code;
        ScanState scanState = ScanState.getInstance();
        // notifyAll needs scanState's monitor; holding it also publishes the new state to threads
        // waiting on the same object.
        synchronized (scanState) {
            scanState.setState(state);
            scanState.notifyAll();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
