package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;
import android.support.v7.Log2;
import android.support.v7.bi;

import java.util.Date;

/**
 * The thread that maintains a socket connection with a push server.
 */
final class PushLoopThread extends Thread {
	PushLoopThread(final ACTPushNotification client, String name) {
		super(name);
		this.notification = client;
	}

	final ACTPushNotification notification;

	@Override
	@SuppressLint("Wakelock")
	public final void run() {
		while (this.notification.registered) {
			this.notification.cleanupPushConnection();
			this.notification.resetConnectionState();
			this.notification.cancelTimeAlerts();
			this.notification.pingInterval = 60000;
			this.notification.resetPingStatistics();
			this.notification.loadServerSettings();
			this.notification.pingMax = 0;
			this.notification.pingMin = Integer.MAX_VALUE;
			try {
				try {
					synchronized (this.notification.wakeLock) {
						if (!this.notification.wakeLock.isHeld())
							this.notification.wakeLock.acquire();
					}
					this.notification.scheduleWakeup("PING_CHECK_TIME_ALERT", 20000);
					this.notification.connectSocket(this.notification.pushHost,
							this.notification.serverPort, this.notification.storedId);
				} finally {
					synchronized (this.notification.wakeLock) {
						if (this.notification.wakeLock.isHeld()) {
							this.notification.wakeLock.release();
						}
					}
					this.notification.cancelWakeup("PING_CHECK_TIME_ALERT");
				}

				this.notification.scheduleWakeup("TIME_ALERT", this.notification.pingInterval);

				this.notification.listener.onMessage(null);

				byte[] tps = new byte[4];
				while (this.notification.registered) {
					// each message is preceded by its length as a 4-byte integer
					this.notification.socket.read(tps, 4);
					final int count = bi.a(tps);

					String notificationString = null;
					if (count > 0) {
						byte tmp[] = new byte[count];
						this.notification.socket.read(tmp, count);
						notificationString = new String(tmp, 0, count, "UTF-8");
					}
					if (notificationString != null) {
						if (this.notification.isUnregMessage(notificationString)) {
							Log2.warn("Got invalid registration ID message from server");

							this.notification.storedId = null;
							this.notification.storage.putValue("CT_PUSH_NOTIFICATIONS_ID_STORAGE", null);
							this.notification.register(this.notification.deviceId);
							this.notification.resetPushService();
							return;
						} else if (ACTPushNotification.isPingMessage(notificationString)) {
							if (Log2.isDebugEnabled()) {
								Log2.debug("received ping msg: " + notificationString);
							}
							this.notification.cancelWakeup("PING_CHECK_TIME_ALERT");
							this.notification.lastPingReceived = new Date();

							long pingDelay = ACTPushNotification.getPingAge(notificationString);
							if (pingDelay < 3000)
								this.notification.missedPings--;
							else
								Log2.info("Push notification slow ping response " + pingDelay);

							this.notification.pingCount++;
							this.notification.pingTotal += pingDelay;
							if (pingDelay > this.notification.pingMax)
								this.notification.pingMax = pingDelay;
							if (pingDelay < this.notification.pingMin)
								this.notification.pingMin = pingDelay;

							continue;
						}
					}

					// reset push active on visits from server
					this.notification.lastPushTime = new Date();

					this.notification.listener.onMessage(notificationString);
				}
				continue;
			} catch (final Exception e) {
				Log2.info("Push thread", e);
				this.notification.cancelWakeup("PING_CHECK_TIME_ALERT");
				this.notification.listener.onMessage(null);
				synchronized (this.notification) {
					if (this.notification.socket != null) {
						this.notification.disconnectTime = new Date();

						try {
							this.notification.socket.close();
						} catch (final Exception exc2) {
						}
						this.notification.cleanupPushConnection();
						this.notification.writeLog("push thread exception", e.toString());
					}
				}
			}

			int reconnectDelay = 1000 * 60;
			if (this.notification.reconnectRequested) {
				this.notification.requestNetworkAccessPointSelection();
				reconnectDelay = 1000 * 10;
			}

			// delay before attempting reconnect
			this.notification.scheduleWakeup("TIME_ALERT", reconnectDelay + 1000);

			// blocking wait
			synchronized (this.notification) {
				try {
					this.notification.wait(reconnectDelay);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}
