/*
 * Runs one ping cycle of the push connection while holding its wake lock. It sends a ping when the
 * socket is connected, counts missed and good pings, adjusts pingInterval and schedules the next
 * alarms. It changes fields of the shared ACTPushNotification directly, locking only around the
 * wake lock and notifyAll.
 */
package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;
import android.support.v7.Log2;
import android.support.v7.AppException;

import java.util.Date;

final class PingThread extends Thread
{

 PingThread (ACTPushNotification actpushnotification)
{
    super();
    this.notification = actpushnotification;
}

@Override
@SuppressLint("Wakelock")
public final void run()
{

        // Acquired only if not already held and released at the end whatever happened, so the
        // device stays awake through the whole cycle.
        synchronized(notification.wakeLock)
        {
        if(!notification.wakeLock.isHeld())
        {
        notification.wakeLock.acquire();
    }
 }

try
{
    if(notification.socket != null && notification.socket.isConnected())
{
        // Three unanswered pings end the connection; example: missedPings 3 with pingInterval
        // 60000 reports 180000.
        if(notification.missedPings> 2)
        {
        throw new AppException((new StringBuilder("did not receive ping response even after ")).
        append(notification.pingInterval* notification.missedPings).
        toString());
        }

        notification.sendPing();
        notification.lastPingSent = new Date();
        // After this increment a value of 1 means no earlier ping was outstanding when this one
        // was sent.
        notification.missedPings++;

        if(notification.missedPings == 1)
        {
            notification.goodPings++;
         // Only the third counted good ping triggers the cleanup and the 15-minute cap.
         if(notification.goodPings== 3L)
        {
            ACTPushNotification.clearPingAlerts(notification);

            ACTPushNotification.cancelTimeAlert(notification);

         // интервал пинга не больше 15 минут
         if(notification.onWifi && notification.pingInterval > 900000)
        {
            notification.pingInterval = 900000;
        }
            else
            {
             if(!notification.onWifi && notification.pingInterval > 900000)
            {
             notification.pingInterval = 900000;
            }
        }
     }
         } else
        {

         ACTPushNotification.clearPingAlerts(notification);

         ACTPushNotification.handlePingMiss(notification);

         // интервал пинга не меньше 60 секунд
         if(notification.pingInterval < 60000)
        {
        notification.pingInterval = 60000;
        }

        }
        // The PING_CHECK_TIME_ALERT check fires 20 seconds after the ping is sent.
        notification.scheduleWakeup("PING_CHECK_TIME_ALERT", 20000);
        } else
        {
         // Without a connected socket the interval drops to a minute and threads waiting on the
         // notification object are woken.
         notification.pingInterval = 60000;

        synchronized(notification
    )
        {
        notification.notifyAll();
         }
          }
         }

            catch (Exception exception)
        {
            Log2.error("failed to send PING data", exception);
            // After a failure the socket is closed and the next cycle follows after one minute.
            notification.pingInterval = 60000;

         if(notification.socket != null)
        {
            notification.socket.close();
            notification.writeLog("sending ping", null);
         }
         }
        // The next ping is scheduled only while registered.
        if(notification.registered)
        {
        notification.scheduleWakeup("TIME_ALERT", notification.pingInterval);
         }

        synchronized(notification
        .wakeLock)
        {
        if(notification.wakeLock.isHeld())
        {
            notification.wakeLock.release();
        }
      }
    }

    final ACTPushNotification notification;
}
