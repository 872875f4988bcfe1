/*
 * Download retry policy whose delay grows from 5 to 15 seconds and which gives up on the fifth
 * failure.
 */
package com.renmeno.android.lib.common;

import android.support.v7.ms;
import android.support.v7.DownloadRetryPolicy;

final class RetryPolicy implements DownloadRetryPolicy {
    final AntivirusManager manager;

    private int delay, retryCount;
    private float backoff;
    
    RetryPolicy(AntivirusManager manager) {
        this.manager = manager;
        retryCount = 0;
        delay = 5000;
        backoff = 1;
    }
    
    @Override
    public final int a() {
        return delay;
    }

    @Override
    public final void b() throws ms {
        if (retryCount < 3) backoff = retryCount + 1;
        else backoff = 3;
        ++retryCount;
        // Successive calls set delays of 5000, 10000, 15000 and 15000 ms; the fifth call sets
        // 15000 and throws ms.
        delay = (int)(5000.0F * backoff);
        if (retryCount == 5) throw new ms();
    }

    
}
