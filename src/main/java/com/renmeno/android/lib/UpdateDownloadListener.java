/*
 * Receives download callbacks for a download started by UpdateNotifier.compare. Progress and
 * failure are shown in one notification under the same id UpdateNotifier uses, so each update
 * replaces the last, and failure and the single-id callback are passed on to the owner's listener.
 */
package com.renmeno.android.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v7.Log2;
import android.support.v7.LanguageStrings;
import android.support.v7.DownloadListener;

import com.renmeno.mdc.tatamdm.R;

final class UpdateDownloadListener implements DownloadListener
{
    final UpdateNotifier owner;
    
    UpdateDownloadListener(final UpdateNotifier owner) {
        this.owner = owner;
    }
    
    @Override
    public final void a(final long total, final long done) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.owner.context).setContentTitle(LanguageStrings.getInstance().osUpdate).setContentText(LanguageStrings.getInstance().downloading).setSmallIcon(R.drawable.notification_icon);
        builder.setAutoCancel(true);
        // Ongoing while downloading, so the user cannot swipe it away.
        builder.setOngoing(true);
        // Sizes are shown in KiB: total 2,621,440 and done 1,048,576 give 2560 and 1024; a total
        // under 1024 bytes gives max 0, shown as indeterminate.
        final int max = (int)(total / 1024L);
        final int progress = (int)(done / 1024L);
        boolean indeterminate = false;
        if (max == 0) {
            indeterminate = true;
        }
        builder.setProgress(max, progress, indeterminate);
        builder.setContentIntent(PendingIntent.getActivity(this.owner.context, 0, new Intent(), 0));
        ((NotificationManager)this.owner.context.getSystemService("notification")).notify(-1892415199, builder.build());
    }
    
    @Override
    public final void a(final int id, final int reason, final String message) {
        Log2.warn("onDownloadFailed" + reason + " " + message);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.owner.context).setContentTitle(LanguageStrings.getInstance().osUpdate).setContentText(LanguageStrings.getInstance().downloadFailed).setSmallIcon(R.drawable.notification_icon);
        builder.setAutoCancel(true);
        // Not ongoing, so the failure message can be dismissed.
        builder.setOngoing(false);
        builder.setContentIntent(PendingIntent.getActivity(this.owner.context, 0, new Intent(), 0));
        ((NotificationManager)this.owner.context.getSystemService("notification")).notify(-1892415199, builder.build());
        // The failure reason becomes the listener's mode after the notification is posted.
        this.owner.listener.setMode(reason);
    }
    
    @Override
    public final void a(final int id) {
        // Only starts the listener; the id is not used.
        this.owner.listener.start();
    }
}
