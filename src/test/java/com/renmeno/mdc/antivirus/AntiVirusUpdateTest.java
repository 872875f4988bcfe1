/*
 * Exercises definition updates from the local update server that AvTestApp starts. Cases cover a
 * first download, a repeat with nothing new, a newly published file, a stored file that fails its
 * listed MD5, a copy into the data folder that fails, a request signed with another key, and a
 * scheduled update that needs Wi-Fi. Downloads land under the app's files dir in dalvavio/, so
 * tests check both popup text and those files. Failing cases are followed by a second update that
 * must succeed, proving a failure leaves nothing that blocks a retry.
 */
package com.renmeno.mdc.antivirus;

import static com.renmeno.mdc.antivirus.AvTestApp.L;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.renmeno.android.lib.MDAntiVirus;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusUpdateTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AvTestApp app;

	@Before
	public void start() throws Exception {
		app = new AvTestApp(tmp.getRoot());
		app.open(null);
	}

	@After
	public void stop() {
		app.close();
	}

	@Test
	public void updateDownloadsTheSignedFileListSwapsItInAndReloads() throws Exception {
		assertEquals(L.updateResult + "|" + L.updateSuccess + "|" + L.ok, app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dalvavio/vdl.dat").isFile());
		// The progress arc stands at 100 once the update has finished.
		assertEquals(100, ((ArcProgress) app.view(R.id.antiVirusScanProgress)).getProgress());
		assertEquals(AntiVirusActivity.formatTime(app.av().getLastUpdateTime()), app.<android.widget.TextView>view(R.id.antiVirusLastUpdateTextView).getText().toString());
	}

	@Test
	public void aSecondUpdateRunsAfterTheFirstAndLoadsNewSignatures() throws Exception {
		app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult);
		// Nothing changed on the server, so the second run reports already up to date.
		assertTrue(app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult).contains(L.alreadyUpToDate));

		// A new file on the server makes the third update download it beside vdl.dat.
		app.publish("extra.ide", "SIG Test.Late HEX 4c4154452d5349474e4154555245\n"); // "LATE-SIGNATURE"
		assertTrue(app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult).contains(L.updateSuccess));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dalvavio/extra.ide").isFile());
	}

	@Test
	public void aFileFailingItsMd5IsRejectedAndTheNextUpdateFetchesItAgain() throws Exception {
		// the server's stored copy no longer matches the MD5 it lists
		Files.write(new File(app.dir, "server/vdl.dat").toPath(), "VERSION broken\n".getBytes());
		// The mismatch is reported as no network and nothing is written to the data folder, so a
		// scan still reports never updated.
		assertTrue(app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult).contains(L.noNetwork));
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dalvavio/vdl.dat").exists());
		assertTrue(app.clickAndWaitForPopup(R.id.antiVirusScanButton, L.scanResult).contains(L.antiVirusNeverUpdated));

		// Publishing a valid file again lets the next update pass.
		app.publish("vdl.dat", "VERSION 2026.12.2\nSIG Test.Dropper HEX 00ff00ff\n");
		assertTrue(app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult).contains(L.updateSuccess));
	}

	@Test
	public void aFailedCopyIntoTheDataFolderIsNoUpdateAndTheNextUpdateCopiesAgain() throws Exception {
		// a folder stands where vdl.dat goes, so its copy into the data folder fails
		File vdl = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dalvavio/vdl.dat");
		assertTrue(new File(vdl, "folder").mkdirs());
		// Only the absence of success is checked, not which message the popup shows.
		assertFalse(app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult).contains(L.updateSuccess));

		// File.delete won't remove a non-empty folder, so the inner folder goes first; both must
		// succeed before the retry.
		assertTrue(new File(vdl, "folder").delete() && vdl.delete());
		assertTrue(app.clickAndWaitForPopup(R.id.antiVirusUpdateButton, L.updateResult).contains(L.updateSuccess));
		assertTrue(vdl.isFile());
	}

	@Test
	public void theServerRefusesARequestSignedWithAnotherKey() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Counting dialogs first makes waitForDialog accept only a result shown after this point.
		int shown = ShadowDialog.getShownDialogs().size();
		// The controller is built directly with a key other than the configured hmac_key; the test
		// relies on setScheduledScan starting an update whose result dialog appears.
		new MDAntiVirus(ctx, ctx.getString(R.string.antivirus_server), ctx.getString(R.string.customer), "another-key").setScheduledScan(false);
		assertTrue(app.waitForDialog(shown, L.updateResult).contains(L.serverError));
	}

	@Test
	public void anUpdateThatNeedsWifiStopsWithoutIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-Fi as disconnected in the shadow connectivity manager.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Context ctx = RuntimeEnvironment.getApplication();
		int shown = ShadowDialog.getShownDialogs().size();
		new MDAntiVirus(ctx, ctx.getString(R.string.antivirus_server), ctx.getString(R.string.customer), ctx.getString(R.string.hmac_key))
				.setScheduledScan(true);
		assertTrue(app.waitForDialog(shown, L.updateResult).contains(L.updateWifiRequired));
	}
}
