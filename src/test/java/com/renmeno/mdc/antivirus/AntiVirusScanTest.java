/*
 * Checks scanning through the antivirus screen against three installed apps: an infected user app,
 * a clean one and an infected system app. Each test starts with no definitions, so a scan must
 * follow an update through the screen's button. A plain scan covers only user apps; checking the
 * deep-scan box adds system ones.
 */
package com.renmeno.mdc.antivirus;

import static com.renmeno.mdc.antivirus.AvTestApp.L;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.ListedApp;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.renmeno.mdc.tatamdm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusScanTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AvTestApp app;

	@Before
	public void start() throws Exception {
		app = new AvTestApp(tmp.getRoot());
		app.install("com.example.bad", "Bad App", true, false);
		app.install("com.example.good", "Good App", false, false);
		// Infected but flagged FLAG_SYSTEM, so only a deep scan reports it.
		app.install("com.example.sysbad", "Bad System App", true, true);
		app.open(null);
	}

	@After
	public void stop() {
		app.close();
	}

	@Test
	public void withoutDefinitionsTheScanSaysNeverUpdated() throws Exception {
		assertEquals(L.scanResult + "|" + L.antiVirusNeverUpdated + "|" + L.ok, app.clickAndWaitForPopup(R.id.antiVirusScanButton, L.scanResult));
		// With nothing to match against, the scan lists no app.
		assertTrue(app.av().getUnresolvedApps().isEmpty());
	}

	@Test
	public void scanFindsTheInfectedUserAppWithProgressAndResult() throws Exception {
		app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult);
		assertTrue(app.clickAndWaitForPopup(R.id.antiVirusScanButton, L.scanResult).contains(L.virusDetected));
		assertEquals(List.of("com.example.bad"), ids(app.av().getUnresolvedApps()));
		// A non-empty bottom text shows the scan wrote its status under the progress arc.
		assertFalse(((ArcProgress) app.view(R.id.antiVirusScanProgress)).getBottomText().isEmpty());
		assertEquals(AntiVirusActivity.formatTime(app.av().getLastScanTime()), app.<TextView>view(R.id.antiVirusLastRunTextView).getText().toString());
	}

	@Test
	public void deepScanAddsTheSystemApps() throws Exception {
		app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult);
		app.clickAndWaitForPopup(R.id.antiVirusScanButton, L.scanResult);
		assertEquals(List.of("com.example.bad"), ids(app.av().getUnresolvedApps()));

		// The box is read at the next scan, which must list both infected apps, the user one kept
		// from the first scan.
		app.<CheckBox>view(R.id.antiVirusDeepScanCheckbox).setChecked(true);
		app.clickAndWaitForPopup(R.id.antiVirusScanButton, L.scanResult);
		assertEquals(List.of("com.example.bad", "com.example.sysbad"), ids(app.av().getUnresolvedApps()));
	}

	/**
	 * Collects each entry's a value and sorts them, so comparisons don't depend on the order the
	 * controller returns.
	 */
	static List<String> ids(List<ListedApp> apps) {
		List<String> ids = new ArrayList<String>();
		for (ListedApp app : apps) ids.add(app.a);
		java.util.Collections.sort(ids);
		return ids;
	}
}
