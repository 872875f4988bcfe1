/*
 * Registers the device with the push server, retrying every five seconds until the server returns
 * a non-empty id. It then stores and persists the id, reports it and starts the push connection. A
 * successful reply is the only exit from the loop.
 */
package com.renmeno.android.lib.common;

import android.support.v7.Log2;
import android.support.v7.HttpState;
import android.support.v7.AppException;

final class RegisterPushThread extends Thread
{

        RegisterPushThread(ACTPushNotification pushnotification, String threadName, String s_id)
        {
        super(threadName);
        notification = pushnotification;
        deviceId = s_id;
         }

@Override
public final void run()
{
        StringBuilder final_buf;
        String id;

    PushHttpClient pushHttpClient = new PushHttpClient();
    HttpState httpstate = new HttpState();

    final_buf = new StringBuilder(notification.serverUrl);
    // The query carries appId as auth and the device id as dei.
    final_buf.append("/pushserver/device/reg/?auth=").append(notification.appId).append(
            "&dei=").append(deviceId);

 // повторяем регистрацию каждые 5 секунд, пока сервер не вернёт ид
 do
    {
        try
        {
            id= pushHttpClient.get(final_buf.toString(), httpstate);
            // A null or empty reply counts as failure and is retried.
            if(id !=null && id.length()>0)
            {
                notification.storedId = id;
                notification.storage.putValue("CT_PUSH_NOTIFICATIONS_ID_STORAGE", notification.storedId);
                notification.listener.onRegistered(notification.storedId,true);
                ACTPushNotification.onRegistered(notification);
                // The listener and status callbacks run on this thread, around the start of the
                // push thread.
                notification.expectedId = ACTPushNotification.buildUnregMessage(notification.storedId);
                notification.startPushThread();
                notification.notifyStatus();
                return;
          }
        }
        catch (AppException appexception)
        {
            Log2.info("register push", appexception);
        }

        try
        {
            // An interrupt does not stop the loop; the next attempt simply follows at once.
            Thread.sleep(5000L);
            continue;
        }
        catch(InterruptedException interruptedexception) { }
    } while(true);
}

final ACTPushNotification notification;
final String deviceId;
}
