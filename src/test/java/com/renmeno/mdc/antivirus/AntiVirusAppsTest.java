/*
 * Drives the antivirus screen end to end under Robolectric, starting each test with one infected
 * user app installed. Tests update and scan through the screen's buttons, then check the status
 * list, the per-app dialog, the uninstall intent and notifications raised by package broadcasts.
 * The app, server, service and screen live in an AvTestApp built before each test and closed after
 * it. The engine works on its own threads, so checks poll through waitUntil, which idles the main
 * looper, instead of asserting at once.
 */
package com.renmeno.mdc.antivirus;

import static com.renmeno.mdc.antivirus.AvTestApp.L;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusAppsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AvTestApp app;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of this manager records each posted notification by id, which find
	 * reads back.
	 */
	private final NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void start() throws Exception {
		app = new AvTestApp(tmp.getRoot());
		app.install("com.example.bad", "Bad App", true, false);
		app.open(null);
	}

	@After
	public void stop() {
		app.close();
	}

	/**
	 * The update comes first because a scan without definitions reports never updated and finds
	 * nothing, as AntiVirusScanTest shows.
	 */
	private void updateAndScan() throws Exception {
		app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult);
		app.clickAndWaitForPopup(R.id.antiVirusScanButton, L.scanResult);
	}

	private String firstRow() {
		RecyclerView list = app.view(R.id.antiVirusStatusListView);
		// Measuring and laying out in a fixed 480x800 box makes the RecyclerView create its rows;
		// without it getChildCount stays 0 and every read would look like an empty list.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Reads the label of the first laid-out row, or null when there is none.
		return list.getChildCount() == 0 ? null : ((TextView) list.getChildAt(0).findViewById(R.id.recommendedAppLbl)).getText().toString();
	}

	/** Waits until the list's first row shows the label (null: the list is empty). */
	private void waitForRow(final String label) throws Exception {
		AvTestApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String row = firstRow();
				// A null label matches only an empty list; otherwise the row text must be equal.
				return label == null ? row == null : label.equals(row);
			}
		});
	}

	@Test
	public void statusViewShowsTimesAndTheUnresolvedAndIgnoredLists() throws Exception {
		updateAndScan();
		waitForRow("Bad App");
		// The app is ignored through the controller, not the dialog; the radio clicks below then
		// switch the list between unresolved and ignored apps.
		app.av().ignoreApp("com.example.bad");
		app.view(R.id.unresolvedRadio).performClick();
		waitForRow(null);
		app.view(R.id.ignoreddRadio).performClick();
		waitForRow("Bad App");
		// Both times are compared with the activity's own formatTime, so the check holds whatever
		// format it uses.
		assertEquals(AntiVirusActivity.formatTime(app.av().getLastScanTime()), app.<TextView>view(R.id.antiVirusLastRunTextView).getText().toString());
		assertEquals(AntiVirusActivity.formatTime(app.av().getLastUpdateTime()), app.<TextView>view(R.id.antiVirusLastUpdateTextView).getText().toString());
	}

	@Test
	public void anInfectedAppFromTheListIsIgnoredThenRemoved() throws Exception {
		updateAndScan();
		waitForRow("Bad App");
		((RecyclerView) app.view(R.id.antiVirusStatusListView)).getChildAt(0).performClick();
		// Dialog text joins title, message and buttons with "|"; an unresolved app is offered
		// remove, ignore and cancel.
		assertEquals(L.handleVirusPrompt + "|Bad App|" + L.remove + "|" + L.ignore + "|" + L.cancel, AvTestApp.text(AvTestApp.latestDialog()));
		AvTestApp.clickDialogButton(AvTestApp.latestDialog(), L.ignore);
		assertEquals("com.example.bad", app.av().getIgnoredApps().get(0).a);
		waitForRow(null);

		app.view(R.id.ignoreddRadio).performClick();
		waitForRow("Bad App");
		((RecyclerView) app.view(R.id.antiVirusStatusListView)).getChildAt(0).performClick();
		// Once ignored, the same app is offered only remove and cancel.
		assertEquals(L.handleVirusPrompt + "|Bad App|" + L.remove + "|" + L.cancel, AvTestApp.text(AvTestApp.latestDialog()));
		AvTestApp.clickDialogButton(AvTestApp.latestDialog(), L.remove);
		// Remove does not uninstall by itself: it starts an ACTION_DELETE activity for the package
		// URI, which Robolectric records instead of launching.
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.bad", uninstall.getDataString());

		// the user confirms: the app goes, and so does its entry, with a notification
		shadowOf(ctx.getPackageManager()).removePackage("com.example.bad");
		// Dropping the package from the shadow package manager and then broadcasting
		// PACKAGE_REMOVED plays the system's side of a confirmed uninstall.
		ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bad")));
		// Per-app notifications are posted under the package name's hashCode as id.
		Notification removed = waitForNotification("com.example.bad".hashCode());
		assertEquals(L.virusRemoved, removed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(app.av().getIgnoredApps().isEmpty());
	}

	@Test
	public void realTimeScanNotifiesAboutAddedAndReplacedInfectedApps() throws Exception {
		// no definitions yet: the new app cannot be checked, so the alert asks for an update
		app.install("com.example.new", "New App", true, false);
		ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
		// The update-needed alert is posted under this fixed id; the update below must cancel it.
		assertEquals(L.clickToUpdate, waitForNotification(1710885108).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult);
		assertNull(find(1710885108));

		// With definitions loaded, the same broadcast now gives a virus alert whose tap intent
		// starts an uninstall.
		ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
		Notification added = waitForNotification("com.example.new".hashCode());
		assertEquals(L.virusDetectedAlert + " New App", added.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(L.uninstallVirus, added.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Intent.ACTION_DELETE, shadowOf(added.contentIntent).getSavedIntent().getAction());

		// The added alert shares the replaced alert's id, so it is cleared first or
		// waitForNotification would return it at once.
		notifications.cancelAll();
		ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.new")));
		Notification replaced = waitForNotification("com.example.new".hashCode());
		assertEquals(L.handleVirus, replaced.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// tapping it opens the screen on that app: cancel leaves it unresolved
		int shown = ShadowDialog.getShownDialogs().size();
		// The running screen is torn down and reopened with the notification's extras, as a tap on
		// it would start the activity.
		app.screen.pause().stop().destroy();
		app.open(shadowOf(replaced.contentIntent).getSavedIntent().getExtras());
		// Exactly one new dialog: the reopened screen prompts for the app named in the extras.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(L.handleVirusPrompt + "|New App|" + L.remove + "|" + L.ignore + "|" + L.cancel, AvTestApp.text(AvTestApp.latestDialog()));
		AvTestApp.clickDialogButton(AvTestApp.latestDialog(), L.cancel);
		// Cancel keeps the app unresolved rather than ignoring it.
		assertEquals("com.example.new", app.av().getUnresolvedApps().get(0).a);
	}

	@Test
	public void aboutShowsTheEngine() throws Exception {
		// Menu item 1 opens the about dialog, whose text must match the engine credit exactly.
		shadowOf(app.screen.get()).clickMenuItem(1);
		assertEquals(L.antiVirus + "|" + L.poweredBy + "\nDalvavio 1.0 (pure-Java stand-in)\nhttps://www.dalvavio.com/|" + L.ok,
				AvTestApp.text(AvTestApp.latestDialog()));
	}

	private Notification find(int id) {
		return shadowOf(notifications).getNotification(id);
	}

	/**
	 * Polls until the shadow manager holds a notification with this id, then returns it; fails
	 * after AvTestApp's 60-second limit.
	 */
	private Notification waitForNotification(final int id) throws Exception {
		AvTestApp.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(id) != null;
			}
		});
		return find(id);
	}
}
