/*
 * Drives the enterprise store screen through one session. Three recommended apps are involved: one
 * preinstalled older than the policy version, one newer, and one absent. A sync loads the list,
 * and the push channel and policy server are then shut down, so everything after runs against what
 * the sync left behind. The screen is checked for sort order, button labels per install state,
 * launching an installed app, category filtering, text search, and installing the missing app.
 * Work happens off the test thread, so each check polls through waitFor.
 */
package com.renmeno.mdc;

import static com.renmeno.mdc.PolicyTestSupport.app;
import static com.renmeno.mdc.PolicyTestSupport.install;
import static com.renmeno.mdc.PolicyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.LanguageStrings;
import android.support.v7.SoftwarePolicy;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;
import com.renmeno.standin.ManagementServer;
import com.renmeno.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Main screen button "enterprise store": categories, search, install or update. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseStoreTest {
	/**
	 * Builds a fresh row view for the given position from the adapter and reads one child's text,
	 * so no layout pass is needed.
	 */
	private static String label(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void storeShowsInstallStatesFiltersAndInstalls() throws Exception {
		// Fails rather than skips when the installer class is absent from the build.
		PolicyTestSupport.assumeInstaller();
		standin.ApkServer server = new standin.ApkServer(java.nio.file.Files.createTempDirectory("apks").toFile(), 0);
		// Only maps.apk is published; the mail entry's url names a file the server is never given.
		server.publish("maps.apk", "apk:/maps.apk".getBytes());
		try {
			// Mail 1.0 is behind the policy's 1.2 and Notes 3.1 is ahead of its 3.0, which gives
			// the update and open states. Maps is not installed, which gives install.
			install("com.store.mail", "Mail", "1.0", false);
			install("com.store.notes", "Notes", "3.1", false);
			SyncController controller = PolicyTestSupport.startService();
			ManagementServer standIn = StandIn.start("<policy><recommended>"
					+ app("com.store.mail", "Mail", "1.2", "<category>communication</category><url>" + server.url("mail.apk") + "</url>")
					+ app("com.store.maps", "Maps", "5.0", "<category>productivity</category><url>" + server.url("maps.apk") + "</url>")
					+ app("com.store.notes", "Notes", "3.0", "<category>productivity</category>") + "</recommended></policy>");
			try {
				StandIn.sync(controller);
			} finally {
				PolicyTestSupport.endPush(controller);
				standIn.stop();
			}

			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendedActivity.class);
			RecommendedActivity activity = Robolectric.buildActivity(RecommendedActivity.class, intent).setup().get();
			assertEquals(LanguageStrings.getInstance().enterpriseStore, activity.getTitle().toString());
			final ListView list = (ListView) activity.findViewById(android.R.id.list);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

			// sorted by name; the outdated app reads "update", the current one "open"
			assertEquals("Mail", label(list, 0, R.id.recommendedAppLbl));
			assertEquals(LanguageStrings.getInstance().update, label(list, 0, R.id.recommendedInstalBtn));
			assertEquals(LanguageStrings.getInstance().communication, label(list, 0, R.id.recommendedCategoryLbl));
			// Row 1 is Maps, not installed; row 2 is Notes, whose installed 3.1 is newer than the
			// listed 3.0 and still reads open.
			assertEquals(LanguageStrings.getInstance().install, label(list, 1, R.id.recommendedInstalBtn));
			assertEquals(LanguageStrings.getInstance().open, label(list, 2, R.id.recommendedInstalBtn));

			// open starts the installed app by its launcher activity
			ComponentName notes = new ComponentName("com.store.notes", "com.store.notes.Main");
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			// The package added by install() has no activities, so a launcher activity for Notes
			// is registered before its button is clicked.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);
			list.getAdapter().getView(2, null, list).findViewById(R.id.recommendedInstalBtn).performClick();
			// A one-element array lets the lambda hand back the intent it found, since a captured
			// local must be effectively final.
			final Intent[] opened = new Intent[1];
			waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			assertEquals(notes, opened[0].getComponent());

			// category 12 (productivity) from the menu, then search
			activity.onOptionsItemSelected(new RoboMenuItem(12) {
				public int getGroupId() {
					return 1;
				}
			});
			// The adapter is kept so the filter waits poll the same object, and the wait after the
			// install can tell when a new adapter has replaced it.
			ListAdapter adapter = list.getAdapter();
			// Maps and Notes are the two productivity apps.
			waitFor(() -> adapter.getCount() == 2);
			assertEquals(SoftwarePolicy.categoryIdToString(12), label(list, 0, R.id.recommendedCategoryLbl));
			// The upper-case query still matches Maps, narrowing the category result from 2 rows
			// to 1.
			activity.onQueryTextChange("MAP");
			waitFor(() -> adapter.getCount() == 1);
			assertEquals("Maps", label(list, 0, R.id.recommendedAppLbl));

			// install: the downloaded apk goes to the safe install screen; the new package reloads the list
			((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.recommendedInstalBtn)).performClick();
			final android.app.Application app = RuntimeEnvironment.getApplication();
			final Intent[] started = new Intent[1];
			waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
			// Only the package name extra of the started screen is checked here.
			assertEquals("com.store.maps", started[0].getStringExtra("PARAM_PACKAGE_NAME"));
			// install() sends PACKAGE_ADDED, after which a new adapter with all three rows is
			// expected, so the category and search filters no longer apply.
			install("com.store.maps", "Maps", "5.0", false);
			waitFor(() -> list.getAdapter() != adapter && list.getAdapter().getCount() == 3);
			// Maps sits at row 1 by name and now reads open.
			assertEquals(LanguageStrings.getInstance().open, label(list, 1, R.id.recommendedInstalBtn));
		} finally {
			server.stop();
		}
	}
}
