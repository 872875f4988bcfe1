package com.renmeno.mdc.voip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renmeno.android.lib.ASipHandler;
import com.renmeno.mdc.MDService;
import com.renmeno.stubs.VoiceServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the voice server stand-in and the app's service, as the app does at its start. */
abstract class CallsTestBase {
	VoiceServer server;
	Application app;
	String device;
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void startApp() throws Exception {
		server = new VoiceServer(5071);
		// Each peer's behavior word decides the server's answer; OutgoingCallTest gets status 1
		// for bob, 2 for dave and 11 for slowpoke.
		server.addPeer("bob", "ring");
		server.addPeer("dave", "busy");
		server.addPeer("slowpoke", "slow");
		app = RuntimeEnvironment.getApplication();
		// Runs before the service exists, so anything it sets is already in place when the service
		// first starts.
		beforeStart();
		// Every media source reports a 100 ms duration, and each player created from here on is
		// recorded for played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Robolectric.buildService(MDService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		// A refusing setup waits 300 instead of 3000.
		device = server.awaitDevice(beforeStartRefuses() ? 300 : 3000);
	}

	void beforeStart() {
	}

	boolean beforeStartRefuses() {
		return false;
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	ASipHandler sip() {
		return (ASipHandler) MDService.getInstance().getController().getSip();
	}

	/** Runs the main looper until the condition holds. */
	void until(Callable<Boolean> condition) throws Exception {
		// The 15 s deadline is checked only after a false check, so the assertion fails with
		// "timed out" on the first miss past it; each miss idles the looper and sleeps 10 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the server heard a line starting with the prefix. */
	String heard(String prefix) throws Exception {
		// A lambda cannot assign a local, so the matched line comes out through a one-slot array.
		final String[] line = new String[1];
		until(() -> (line[0] = server.await(prefix, 20)) != null);
		return line[0];
	}

	Intent nextStarted(Class<?> activity) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call uses up one started
		// activity, and one of another class fails the check instead of being skipped.
		until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertNotNull(started[0]);
		assertTrue(started[0].getComponent().getClassName().equals(activity.getName()));
		return started[0];
	}

	/** A sound of R.raw was started. */
	boolean played(int rawId) {
		// Compares against the android.resource URI for the raw id; a match on any recorded player
		// counts.
		DataSource sound = DataSource.toDataSource(app, android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + rawId));
		for (ShadowMediaPlayer p : players) {
			if (sound.equals(p.getDataSource())) {
				return true;
			}
		}
		return false;
	}
}
