/*
 * Drives the blacklist policy through SyncController and the platform shadows, then reads
 * notifications, started activities and the list screen to see what the policy did. An entry
 * without is_kill gets an uninstall notification and a Remove button on the type-4 list screen. An
 * entry with is_kill is not listed; when its process is in front, it is sent behind the home
 * screen, or locked with AppLockActivity when the synced policy carries an app_lock_password. Each
 * scenario ends by uninstalling the app and rerunning runAppPolicy, after which nothing is left
 * blacklisted.
 */
package com.renmeno.mdc;

import static com.renmeno.mdc.PolicyTestSupport.app;
import static com.renmeno.mdc.PolicyTestSupport.install;
import static com.renmeno.mdc.PolicyTestSupport.parse;
import static com.renmeno.mdc.PolicyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.LanguageStrings;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Main screen button "blacklist" (type 4): run uninstalls or only stops, the list offers removal. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
	@Test
	public void runAsksToUninstallButOnlyStopsKillEntries() throws Exception {
		Class<? extends Activity> screen = PolicyTestSupport.screen("ListViewActivity");
		PolicyTestSupport.assumeInstaller();
		install("com.bad.game", "Game", "1.0", false);
		install("com.bad.chat", "Chat", "1.0", false);
		SyncController controller = PolicyTestSupport.startService();
		// The game entry has empty extra XML and the chat entry carries is_kill 1. The message
		// string is the text the uninstall request shows.
		controller.setBlackList(parse(controller, app("com.bad.game", "Game", null, "") + app("com.bad.chat", "Chat", null, "<is_kill>1</is_kill>")),
				"Remove the forbidden app", null, true);

		// the uninstall request waits in the notification bar with the policy's message
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are keyed by the package name's hashCode, so each blacklisted app has its
		// own id.
		android.app.Notification notification = shadowOf(notifications).getNotification("com.bad.game".hashCode());
		assertNotNull(notification);
		// Tapping the notification opens ACTION_DELETE with data package:com.bad.game, the system
		// uninstall prompt.
		Intent delete = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.bad.game", delete.getDataString());
		// The kill entry gets no notification: it is stopped, not uninstalled.
		assertNull(shadowOf(notifications).getNotification("com.bad.chat".hashCode()));

		// the screen lists the app to remove (kill entries are not listed)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", 4);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter is filled asynchronously, so the test waits for it before counting rows.
		waitFor(() -> list.getAdapter() != null);
		// One row only: the kill entry Chat is not offered for removal.
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Game", ((TextView) row.findViewById(R.id.recommendedAppLbl)).getText().toString());
		Button remove = (Button) row.findViewById(R.id.recommendedInstalBtn);
		assertEquals(LanguageStrings.getInstance().remove, remove.getText().toString());
		remove.performClick();
		final android.app.Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// Each poll consumes one started intent, so any earlier starts are drained until an
		// ACTION_DELETE appears.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_DELETE.equals(started[0].getAction()));
		assertEquals("package:com.bad.game", started[0].getDataString());

		// once removed it leaves the blacklist for the history
		PolicyTestSupport.uninstall("com.bad.game");
		// Rerunning the policy after the uninstall moves Game from the blacklist to the history,
		// whose first entry holds the app name.
		controller.runAppPolicy();
		assertEquals(0, controller.getBlacklistedApps().size());
		assertEquals("Game", ((android.support.v7.HistoryEntry) controller.getHistory().get(0)).b());
	}
	/** The device shows com.bad.chat in front (a process list as the platform reports it). */
	private static void chatInFront() throws Exception {
		install("com.bad.chat", "Chat", "1.0", false);
		// Process id 4711 runs com.bad.chat as its only package. Importance FOREGROUND marks it as
		// the app in front.
		android.app.ActivityManager.RunningAppProcessInfo chat = new android.app.ActivityManager.RunningAppProcessInfo("com.bad.chat", 4711, new String[] {"com.bad.chat"});
		chat.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// processState is set through reflection on the declared field rather than by plain
		// assignment.
		android.app.ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(chat, 2);
		android.app.ActivityManager.RunningAppProcessInfo self = new android.app.ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 4000, new String[] {RuntimeEnvironment.getApplication().getPackageName()});
		// The app's own process is listed as cached, so it is not taken for the app in front.
		self.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		android.app.ActivityManager activityManager = (android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// From here on, the activity manager reports exactly these two processes.
		shadowOf(activityManager).setProcesses(java.util.Arrays.asList(chat, self));
	}

	private static Intent nextStarted() throws Exception {
		final android.app.Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// Waits until any activity start is recorded and returns the first one taken.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Once the app is gone nothing is left to watch and the policy's worker ends. */
	private static void removeChat(SyncController controller) {
		PolicyTestSupport.uninstall("com.bad.chat");
		controller.runAppPolicy();
		// A blacklist count of 0 is how the test sees that nothing is left to watch.
		assertEquals(0, controller.getSoftwarePolicy().getBlacklistCount());
	}

	@Test
	public void killEntryInTheForegroundIsStopped() throws Exception {
		chatInFront();
		SyncController controller = PolicyTestSupport.startService();
		// Only the chat kill entry is set. The worker acts without a separate sync.
		controller.setBlackList(parse(controller, app("com.bad.chat", "Chat", null, "<is_kill>1</is_kill>")), "not here", null, true);
		// the policy's worker sends the app behind the home screen and stops it
		org.junit.Assert.assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		removeChat(controller);
	}

	@Test
	public void withTheLockPasswordOfThePolicyTheAppIsLockedUntilThePasswordIsGiven() throws Exception {
		chatInFront();
		// The server holds lock password 2468 and the chat kill entry. The app receives them only
		// through the sync below.
		com.renmeno.standin.ManagementServer server = com.renmeno.standin.StandIn.start("<policy><app_lock_password>2468</app_lock_password>"
				+ "<blacklist><message>not here</message>" + app("com.bad.chat", "Chat", null, "<is_kill>1</is_kill>") + "</blacklist></policy>");
		// from the launcher, then Sync now: the policy's worker finds the app in front
		PolicyTestSupport.newProcess();
		// A fresh process opened from the launcher brings up the service, whose controller is
		// fetched next.
		StartApp.openNext(StartApp.launch());
		SyncController controller = MDService.getInstance().getController();
		try {
			// With a lock password in the policy, the worker starts AppLockActivity for the app in
			// front.
			com.renmeno.standin.StandIn.sync(controller);
			Intent lock = nextStarted();
			assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
			AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
			assertEquals(LanguageStrings.getInstance().forbiddenApplication, ((TextView) screen.findViewById(R.id.setpasswordTitle)).getText().toString());
			android.widget.EditText input = (android.widget.EditText) screen.findViewById(R.id.firstPasswordInput);
			// 1234 is not the policy's password, so the screen stays open and shows the
			// wrong-password error. 2468 then finishes it.
			input.setText("1234");
			screen.findViewById(R.id.setPasswordButton).performClick();
			org.junit.Assert.assertFalse(screen.isFinishing());
			assertEquals(LanguageStrings.getInstance().wrongPassword, input.getError().toString());
			input.setText("2468");
			screen.findViewById(R.id.setPasswordButton).performClick();
			org.junit.Assert.assertTrue(screen.isFinishing());
			removeChat(controller);
		} finally {
			// Push and server are shut down even when an assertion fails, so later tests do not
			// inherit them.
			PolicyTestSupport.endPush(controller);
			server.stop();
		}
	}
}
