/*
 * Closes the push socket when no ping reply arrived in time, so the connection can be rebuilt;
 * errors while closing are only logged.
 */
package com.renmeno.android.lib.common;

import android.support.v7.Log2;

final class PingTimeoutThread extends Thread
{

 PingTimeoutThread(ACTPushNotification actpushnotification)
 {
    super();
    this.notification = actpushnotification;
 }

@Override
public final void run()
{
    try
    {
        // Does nothing when no socket exists.
        if(notification.socket != null)
        {
            notification.socket.close();
            Log2.warn("Closing socket after ping not received for 20000");
            notification.writeLog("ping not received timer", null);
        }
    }
    catch(Exception exception)
    {
        Log2.error("ping time alert disconnect", exception);
    }
}

final ACTPushNotification notification;
}
