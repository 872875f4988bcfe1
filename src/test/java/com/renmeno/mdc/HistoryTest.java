/*
 * Checks that the history screen lists one row per policy action and that repeated syncs add no
 * duplicates. The policy removes an absent app and requires one that is already installed. It is
 * synced twice, then once more after a new service and controller start. The screen is then
 * expected to show exactly two rows, Gone first and CRM second, and clicking the first row must
 * open a dialog.
 */
package com.renmeno.mdc;

import static com.renmeno.mdc.PolicyTestSupport.app;
import static com.renmeno.mdc.PolicyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.LanguageStrings;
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
import org.robolectric.shadows.ShadowDialog;

/** Main screen button "history" (type 6): policy actions with their day; a tap shows the details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Test
	public void historyListsPolicyActionsAndShowsDetails() throws Exception {
		// The screen class is looked up by name, so a build without it fails with a clear
		// assertion.
		Class<? extends Activity> screen = PolicyTestSupport.screen("ListViewActivity");
		// CRM is already installed at the version the policy requires.
		PolicyTestSupport.install("com.good.crm", "CRM", "2.0", false);
		ManagementServer server = StandIn.start("<policy><blacklist><message>remove</message>" + app("com.bad.gone", "Gone", null, "")
				+ "</blacklist><required><message>install</message>" + app("com.good.crm", "CRM", "2.0", "") + "</required></policy>");
		SyncController controller = PolicyTestSupport.startService();
		try {
			// syncs with the same lists, also after the app restarted, add no second row
			StandIn.sync(controller);
			StandIn.sync(controller);
			// The first push channel is ended before a second service start replaces the
			// controller.
			PolicyTestSupport.endPush(controller);
			controller = PolicyTestSupport.startService();
			StandIn.sync(controller);
		} finally {
			PolicyTestSupport.endPush(controller);
			server.stop();
		}

		// Type 6 selects the history view of the shared list screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", 6);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(LanguageStrings.getInstance().history, activity.getTitle().toString());
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Gone", ((TextView) row.findViewById(R.id.recommendedAppLbl)).getText().toString());
		assertEquals("CRM", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.recommendedAppLbl)).getText().toString());
		// The category label must hold some text; its exact content is not checked.
		assertTrue(((TextView) row.findViewById(R.id.recommendedCategoryLbl)).getText().length() > 0);

		row.performClick();
		// Only the appearance of a dialog is checked, not its contents.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
	}
}
