/*
 * Tells the push server to drop a registration id. It retries once a minute until the request
 * completes without an AppException, then reports success to the listener.
 */
package com.renmeno.android.lib.common;

import android.support.v7.Log2;
import android.support.v7.HttpState;
import android.support.v7.AppException;

final class UnregisterPushThread extends Thread
{

 UnregisterPushThread(ACTPushNotification actpushnotification, String threadName, String regId)
{
super(threadName);
notification = actpushnotification;
// The id is taken here: unregister clears storedId before this thread runs.
this.regId = regId;
 }

@Override
public final void run()
{
   PushHttpClient pushHttpClient = new PushHttpClient();

    HttpState httpState = new HttpState();

    StringBuilder string_buf = new StringBuilder(notification.serverUrl);

    string_buf.append("/pushserver/device/unreg").append("?regid=").append(regId);

do
    {
        try
        {
            // The response body is ignored; any completed request counts as success.
            pushHttpClient.get(string_buf.toString(), httpState);
            notification.listener.onUnregistered(true);
        return;
        }
        catch (AppException appexception)
        {
        Log2.info("register push", appexception);
        }

        try
        {
        // An interrupt is swallowed and the next attempt follows at once rather than after the
        // full minute.
        Thread.sleep(60000L);
        continue; //Задаем паузу на минуту и продолжаем цикл до позитивного ответа
        }
        catch(InterruptedException interruptedexception) { }
        } while(true);
}

final ACTPushNotification notification;
final String regId;
}
