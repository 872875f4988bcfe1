/*
 * Carries out update requests from a Controller: downloads through the DownloadQueue, posts status
 * notifications and a release-notes dialog, and prepares a downloaded file before handing it to a
 * CountdownStarter. attach stores the controller, through which ConnectivityReceiver,
 * UpdateDownloadListener and NotificationClickListener all call back, and keeps the connectivity
 * receiver registered only while one is attached. Every notification uses one id, so each replaces
 * the previous.
 */
package com.renmeno.android.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.AppException;
import android.support.v7.Log2;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.DownloadRequest;
import android.support.v7.DownloadQueue;

import com.renmeno.android.lib.common.Receivers;
import com.renmeno.android.lib.secureROM.RenmenoHelper;
import com.renmeno.clientAPI.Controller;
import com.renmeno.clientAPI.Preferences;
import com.renmeno.mdc.MDActivity;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;

import java.io.IOException;

public final class UpdateNotifier implements Preferences
{
    /**
     * Package-private so the helper classes here can reach it; putValue and the callbacks need
     * attach to have set it.
     */
    Controller listener;
    Context context;
    RenmenoHelper secureRom;
    private DownloadQueue downloader;
    private BroadcastReceiver connectivityReceiver;
    
    public UpdateNotifier(final Context context, final RenmenoHelper secureRom, final DownloadQueue downloader) {
        // One receiver instance is kept so attach(null) unregisters the same object attach
        // registered.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        this.context = context;
        this.secureRom = secureRom;
        this.downloader = downloader;
    }
    
    @Override
    public final void attach(final Controller listener) {
        this.listener = listener;
        if (this.listener != null) {
            Receivers.register(this.context, this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        else {
            this.context.unregisterReceiver(this.connectivityReceiver);
        }
    }
    
    @Override
    public final int compare(final String url, final String path) {
        final DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(url));
        downloadRequest.a(Uri.parse(path));
        downloadRequest.a(new UpdateDownloadListener(this));
        // The request gets the destination path and a fresh UpdateDownloadListener bound to this
        // notifier; the queue's return value is passed back unchanged.
        return this.downloader.a(downloadRequest);
    }
    
    @Override
    public final void setLevel(final int downloadId) {
        this.downloader.a(downloadId);
    }
    
    @Override
    public final void setTag(final String contentText) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context).setContentTitle(LanguageStrings.getInstance().osUpdate).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).setSmallIcon(R.drawable.notification_icon);
        // Not auto-cancelled and ongoing, so it stays until a later notification under the same id
        // replaces it.
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        final Intent intent = new Intent(this.context, MDActivity.class);
        intent.setFlags(805306368);
        final Bundle extras = new Bundle();
        // Tapping opens MDActivity with a "type" extra of 6.
        extras.putInt("type", 6);
        intent.putExtras(extras);
        builder.setContentIntent(PendingIntent.getActivity(this.context, 0, intent, 134217728));
        ((NotificationManager)this.context.getSystemService("notification")).notify(-1892415199, builder.build());
    }
    
    @Override
    public final void setFlag(final String contentText, final boolean clickable) throws AppException {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context).setContentTitle(LanguageStrings.getInstance().osUpdate).setContentText(contentText).setSmallIcon(R.drawable.notification_icon);
        // Only a clickable notification cancels itself on tap, and only it gets an intent, which
        // opens the release-notes address from getSource.
        builder.setAutoCancel(clickable);
        builder.setOngoing(true);
        if (clickable) {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.getSource()));
            intent.addFlags(268435456);
            builder.setContentIntent(PendingIntent.getActivity(this.context, 0, intent, 134217728));
        }
        ((NotificationManager)this.context.getSystemService("notification")).notify(-1892415199, builder.build());
    }
    
    @Override
    public final void putValue(final String title, final String message, final Object dialogContext) {
        final StringBuilder sb = new StringBuilder();
        sb.append(message).append("\n\n").append(LanguageStrings.getInstance().releaseNotes).append(":\n").append(this.getSource());
        // When isRunning is false the low-battery text is appended and the install button is left
        // out by passing a null label.
        final boolean running = this.listener.isRunning();
        if (!running) {
            sb.append("\n\n").append(LanguageStrings.getInstance().batteryLow);
        }
        // Install calls the listener's stop through NotificationClickListener; the close button
        // gets no listener.
        final bn dialog = bn.a((Context)dialogContext, title, sb.toString(), running ? LanguageStrings.getInstance().install : null, new NotificationClickListener(this), LanguageStrings.getInstance().close, null);
        dialog.c.setAutoLinkMask(1);
        dialog.c.setText(sb.toString());
    }
    
    @Override
    public final void removeKey(final String path) {
        try {
            // Mode 644 lets other processes read the file; a failed chmod is only logged and the
            // countdown is still posted.
            Runtime.getRuntime().exec(new String[] { "chmod", "644", path });
        }
        catch (IOException ex) {
            Log2.error("change to world readable", ex);
        }
        MDService.getInstance().getController().post(new CountdownStarter(this, path));
    }
    
    @Override
    public final String getSource() {
        // The release-notes address comes from a string resource and serves both the dialog text
        // and the clickable notification's link.
        return this.context.getString(R.string.fota_release_notes);
    }
}
