package com.renmeno.android.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.AppException;
import android.support.v7.CellId;
import android.support.v7.ForegroundTracker;

import com.renmeno.clientAPI.Notifier;
import com.renmeno.mdc.tatamdm.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The messaging engine's notices. A status-bar notification opens the communicator, on the
 * conversation when it names one. While a communicator screen is open (openConversation is set)
 * the engine raises none, and the screens update live from the MessagingEvent that every new
 * message posts.
 */
public class MessagingNotifier implements Notifier, ForegroundTracker {
	/** The conversation on screen, "" for the tabs screen, null when no communicator screen is open. */
	public static volatile String openConversation;

	private static final String CHANNEL = "messaging";
	private final Context context;
	private final AMessagingObserver observer;
	private final Set<Integer> shown = new HashSet<Integer>();
	private boolean enabled;

	public MessagingNotifier(Context context, AMessagingObserver observer) {
		this.context = context.getApplicationContext();
		this.observer = observer;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public CellId getCurrentCell() {
		String open = openConversation;
		return open == null ? null : new CellId(open);
	}

	/** True while the user is in the communicator, where new messages show up live. */
	@Override
	public boolean matches(CellId current) {
		return current != null && openConversation != null;
	}

	@Override
	public synchronized void showNotification(int id, String text, int count, String conversationId) throws AppException {
		if (!enabled)
			return;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.communicator_name), NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent().setClassName(context, "com.renmeno.mdc.communicator.CommunicatorTabs");
		intent.putExtra("BUNDLE_SHOW_CONVERSATIONS", true);
		if (conversationId != null)
			intent.putExtra("BUNDLE_CONVERSATION_ID", conversationId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent open = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.message_incoming)
				.setContentTitle(context.getString(R.string.communicator_name))
				.setContentText(text)
				.setNumber(count)
				.setAutoCancel(true)
				.setContentIntent(open);
		manager.notify(id, builder.build());
		shown.add(id);
	}

	@Override
	public synchronized void cancel(int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		shown.remove(id);
	}

	@Override
	public synchronized void clearMessages() {
		for (Integer id : new HashSet<Integer>(shown))
			cancel(id);
	}

	/** A message was added to a conversation (received, or sent from here): the screens update. */
	@Override
	public void showMessage(String conversationId, String text, boolean sound, boolean vibrate) {
		observer.onNewMessage(conversationId, text, false);
	}

	@Override
	public void playSound() throws AppException {
		if (!enabled || openConversation != null)
			return;
		Ringtone tone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (tone != null)
			tone.play();
	}
}
