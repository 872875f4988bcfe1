/*
 * Handles MDActivity's command broadcasts, dispatching on the integer "type" extra. The commands
 * move the task to the background, finish the activity, restart it with its own intent, or ask the
 * user to grant device-admin rights. Unknown types do nothing.
 */
package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.LanguageStrings;
import com.renmeno.android.lib.common.ScanState;

final class MDActivityCommandReceiver extends BroadcastReceiver
{
    final MDActivity activity;
    
    MDActivityCommandReceiver(final MDActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (intent.getExtras().getInt("type")) {
            case 1000: {
                this.activity.moveTaskToBack(true);
                break;
            }
            case 1001: {
                // Threads waiting on the ScanState singleton's monitor are woken before the
                // activity finishes. The synchronized block is needed because notifyAll throws
                // IllegalMonitorStateException unless the caller owns the monitor.
                final ScanState instance = ScanState.getInstance();
                if (instance != null) {
                    synchronized (instance) {
                        instance.notifyAll();
                    }
                }
                this.activity.finish();
                break;
            }
            case 1002: {
                // Starts the activity again with the same intent it was launched with.
                this.activity.startActivity(this.activity.getIntent());
                break;
            }
            case 1003: {
                // The admin request is skipped while pendingDialog is set. Otherwise the system
                // add-admin screen opens for the device manager's admin component, and its result
                // returns to onActivityResult with request code 1234.
                if (this.activity.pendingDialog == null) {
                    final Intent intent2 = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                    MDService.getInstance();
                    intent2.putExtra("android.app.extra.DEVICE_ADMIN", MDService.getDeviceManager().getAdminComponent());
                    intent2.putExtra("android.app.extra.ADD_EXPLANATION", LanguageStrings.getInstance().registerPolicyControl);
                    this.activity.startActivityForResult(intent2, 1234);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
