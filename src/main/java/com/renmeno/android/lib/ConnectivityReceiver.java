/*
 * Turns system connectivity-change broadcasts into calls on the owning UpdateNotifier's listener,
 * reporting whether a network is connected and whether its type is 1; UpdateNotifier registers and
 * unregisters this receiver in attach.
 */
package com.renmeno.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver
{
    final UpdateNotifier owner;
    
    ConnectivityReceiver(final UpdateNotifier owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Broadcasts are dropped while no listener is attached; with no active network at all the
        // listener gets false, false.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && this.owner.listener != null) {
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                this.owner.listener.setActive(false, false);
            }
            else if (activeNetworkInfo.getType() == 0 || activeNetworkInfo.getType() == 1) {
                // Only network types 0 and 1 are reported; any other type leaves the listener's
                // last state unchanged.
                this.owner.listener.setActive(activeNetworkInfo.isConnected(), activeNetworkInfo.getType() == 1);
            }
        }
    }
}
