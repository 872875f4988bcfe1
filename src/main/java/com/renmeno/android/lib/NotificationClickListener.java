/*
 * Click handler for the update dialog's install button; a click calls stop on the owning
 * UpdateNotifier's listener.
 */
package com.renmeno.android.lib;

import android.view.View;

final class NotificationClickListener implements View.OnClickListener
{
    final UpdateNotifier owner;
    
    NotificationClickListener(final UpdateNotifier owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        this.owner.listener.stop();
    }
}
