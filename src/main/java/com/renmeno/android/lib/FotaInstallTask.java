package com.renmeno.android.lib;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Timer task run once per second. It posts countdown text updates to the main thread, then starts
 * the install when the count reaches 3.
 */
final class FotaInstallTask extends TimerTask {
    final CountdownStarter starter;
    final AtomicInteger countdown;
    final Timer timer;
    final bn dialog;

    FotaInstallTask(CountdownStarter starter, AtomicInteger countdown, Timer timer, bn dialog) {
        super();
        this.starter = starter;
        this.countdown = countdown;
        this.timer = timer;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Ticks at t=0..6 s take the count from 10 to 3, so the install starts on the tick at t=7
        // s.
        if (this.countdown.get() == 3) {
            // Stops further ticks; the install branch must run only once.
            timer.cancel();
            // The path must contain '/', or substring(0, -1) throws. For example, "/sdcard/u.zip"
            // gives "/sdcard" and "u.zip".
            int index= starter.path.lastIndexOf('/');
            String directory= starter.path.substring(0, index);
            String filename= starter.path.substring(index + 1);

            try {
                this.starter.notifier.secureRom.getManager().setRecoveryPolicy(15);
            } catch (Throwable e) {
                // A failure here is only logged; the install is still attempted.
                Log2.error("setRecoveryPolicy", e);
            }

            if (!this.starter.notifier.secureRom.getManager().fotaStart(directory, filename, "/cache")) {
                this.starter.notifier.listener.onInstallFailed();

                try {
                    // A bm from setFlag is ignored so the failure dialog is still shown.
                    this.starter.notifier.setFlag(LanguageStrings.getInstance().updateInstallFailed, false);
                } catch (AppException e) {
                }

                // The install failed: replace the countdown with the failure dialog
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DismissDialogTask(this));
            }
        }
        else if (this.countdown.get() > 0) {
            // The timer thread cannot touch views, so the text update runs on the main looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new UpdateCountdownTask(this));
            this.countdown.decrementAndGet();
        }
    }
}
