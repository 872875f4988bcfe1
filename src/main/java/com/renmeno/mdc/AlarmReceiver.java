package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.support.v7.Log2;

import com.renmeno.clientAPI.ClientEventHandler;

/**
 * A BroadcastReceiver that will be called when the alarm timeout elapses.
 * When receiving on that alarm this reciever makes sure MDService is running
 * and notifies the client listener.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Static so one listener set by setClientListener serves every receiver instance the system
     * creates. It stays null until then.
     */
    static ClientEventHandler clientListener = null;
    
    public static void setClientListener(ClientEventHandler listener) {
        clientListener = listener;
    }
 
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	// just make sure our service is up, then tell the listener the
        	// scheduled interval elapsed.
            context.startService(new Intent(context, MDService.class));
            if (clientListener != null) {
    	       // Called with null because an alarm carries no message text. With no listener set,
    	       // the tick only starts the service.
    	       clientListener.onMessage(null);
            } 
        }
        catch (Exception e) {
            // Exceptions from starting the service or from the listener are caught, so onReceive
            // never throws.
            Log2.error("AlarmReceiver: ", e);
        }
    }
}
