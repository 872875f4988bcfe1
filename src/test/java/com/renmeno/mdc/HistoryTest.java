package com.renmeno.mdc;

import static com.renmeno.mdc.PolicyTestSupport.app;
import static com.renmeno.mdc.PolicyTestSupport.parse;
import static com.renmeno.mdc.PolicyTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.LanguageStrings;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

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
		Class<? extends Activity> screen = PolicyTestSupport.screen("ListViewActivity");
		SyncController controller = PolicyTestSupport.startService();
		controller.setBlackList(parse(controller, app("com.bad.gone", "Gone", null, "")), "remove", null, false);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", 6);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(LanguageStrings.getInstance().history, activity.getTitle().toString());
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Gone", ((TextView) row.findViewById(R.id.recommendedAppLbl)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.recommendedCategoryLbl)).getText().length() > 0);

		row.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
	}
}
