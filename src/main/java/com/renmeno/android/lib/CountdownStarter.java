package com.renmeno.android.lib;

import android.support.v7.bn;
import android.support.v7.LanguageStrings;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows a countdown dialog, then starts the firmware install from path after a fixed number of
 * one-second ticks.
 */
final class CountdownStarter implements Runnable {
    final String path;
    final UpdateNotifier notifier;

    CountdownStarter(UpdateNotifier notifier, String path) {
        super();
        this.notifier = notifier;
        this.path = path;
    }

    @Override
    public final void run() {
        // Starts at 10; FotaInstallTask acts when it reaches 3, so the dialog counts 10 down to 4
        // before the install.
        AtomicInteger timeLeft= new AtomicInteger(10);

        bn countdownDialog= bn.b(
            this.notifier.context,
            LanguageStrings.getInstance().osUpdate,
            LanguageStrings.getInstance().updateInstallIn+" "+timeLeft.get(),
            null,
            null,
            null,
            null
        );

        countdownDialog.b();
        countdownDialog.c();

        // Starts timer TimerTask
        Timer timer = new Timer();
        // First tick has no delay, then one tick per 1000 ms on the timer's own thread.
        timer.schedule(new FotaInstallTask(this, timeLeft, timer, countdownDialog), 0, 1000);
    }
}
