/*
 * Receives C2DM broadcasts and forwards them to one static ClientEventHandler set through
 * setClientListener, starting MDService first on every broadcast. Registration results and pushed
 * messages are told apart by the intent action; with no listener set, each event is dropped after
 * the service start.
 */
package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.support.v7.Log2;
import com.renmeno.clientAPI.ClientEventHandler;

/**
 * A BroadcastReceiver that will receive c2dm registration results and messages and pass them to the client listener
 *
 */
public class C2DMReceiver extends BroadcastReceiver {
    /**
     * Static because Android creates a new receiver object for each broadcast, so an instance
     * field would not keep the listener.
     */
    static ClientEventHandler clientListener = null;
    
    public static void setClientListener(ClientEventHandler listener) {
        clientListener = listener;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	//Make sure the service is up.
    	context.startService(new Intent(context, MDService.class));
    	
    	if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
    		String id = intent.getStringExtra("registration_id"); 
    		String error = intent.getStringExtra("error"); 
    		String unRegistered = intent.getStringExtra("unregistered"); 
    		// Only the first extra present in the order error, unregistered, registration id is
    		// reported; an intent carrying both error and registration_id triggers only
    		// onRegistrationError.
    		if (error != null) {
    			if (clientListener != null) {
    				clientListener.onRegistrationError(intent.getStringExtra("error"));
    			}
    		}
    		else if (unRegistered != null) {
    			if (clientListener != null) {
    				clientListener.onUnregistered(false);
    			}
    		}
    		else if (id != null) {
    			if (clientListener != null) {
    				clientListener.onRegistered(id, false);
    			}
    		}
    	}
    	else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
    		String message = null;
    		
    		Bundle extras = intent.getExtras();
    		if (extras != null) {
    			// If the bundle has no "ctmsg" key, message stays null and null is still passed to
    			// onMessage.
    			message = extras.getString("ctmsg");
    			
	    		if (clientListener != null) {
	        		clientListener.onMessage(message);
	        	} 
    		}
    		//log if bundle is empty
    		else{
				Log2.warn("C2DMReceiver.handleMessage empty bundle");
			}
    	}
    }
}
