/*
 * Background thread that polls the SAFE service once a second, passing enabled (always true here),
 * until checkState returns true, then ends; any exception is logged and also ends it.
 */
package com.renmeno.android.lib.SAFE;

import android.support.v7.Log2;

final class DiskEncryptionThread extends java.lang.Thread {
    private final boolean enabled;
    private final SafeServiceConnector owner;

    DiskEncryptionThread (SafeServiceConnector connector, String name) {
        super(name);
        owner = connector;
		enabled = true;
    }

    @Override
    public final void run() {
        try {
            for (; ; ) {
                // getService may block until the service connects; a null service throws here, and
                // the catch below then stops the polling.
                if (owner.getService().checkState(enabled))
                    break;
                java.lang.Thread.sleep(1000L);
            }
        } catch (Exception ex) {
            Log2.error("setDiskEncryption", ex);
        }
    }
}
