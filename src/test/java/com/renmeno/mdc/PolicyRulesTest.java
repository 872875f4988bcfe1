/*
 * Checks the software policy rules, each on a freshly started service. Category names map to
 * numeric ids, with 0 for an unknown name. The stored recommended list is reloaded by a new
 * controller but rejected once the file no longer matches its stored hash. Exclusive mode marks
 * non-system apps outside both lists, and a blacklisted app that is already absent goes straight
 * to history. Lists are built from XML fragments through PolicyTestSupport.parse, the same parsing
 * the sync uses.
 */
package com.renmeno.mdc;

import static com.renmeno.mdc.PolicyTestSupport.app;
import static com.renmeno.mdc.PolicyTestSupport.install;
import static com.renmeno.mdc.PolicyTestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.AppEntry;
import android.support.v7.AppList;
import android.support.v7.LanguageStrings;
import android.support.v7.SoftwarePolicy;
import android.support.v7.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PolicyRulesTest {
	@Test
	public void categoryNamesMapToIdsOneToSixteen() throws Exception {
		SyncController controller = PolicyTestSupport.startService();
		AppList list = parse(controller, app("a", "A", null, "<category>business</category>")
				+ app("b", "B", null, "<category>tools</category>") + app("c", "C", null, "<category>cooking</category>"));
		int[] ids = new int[3];
		int i = 0;
		// The index checks below rely on iteration following the input order.
		for (android.support.v7.AppIterator each = list.iterator(); each.hasNext();) {
			ids[i++] = ((AppEntry) each.next()).category;
		}
		// business gives 1, tools 16, and the unknown cooking 0.
		assertEquals(1, ids[0]);
		assertEquals(16, ids[1]);
		assertEquals(0, ids[2]);
		// The reverse lookup gives the finance string for 5 and null for 17, one past the highest
		// id.
		assertEquals(LanguageStrings.getInstance().finance, SoftwarePolicy.categoryIdToString(5));
		assertNull(SoftwarePolicy.categoryIdToString(17));
	}

	@Test
	public void storedListWhoseContentChangedIsNotLoaded() throws Exception {
		SyncController controller = PolicyTestSupport.startService();
		controller.setRecommendedList(parse(controller, app("com.store.mail", "Mail", "1.0", "")));
		assertTrue(controller.getSoftwarePolicy().getRequiredAppIds().containsKey("com.store.mail"));

		// a fresh start reads the stored list back
		assertTrue(new SyncController(MDService.getInstance()).getSoftwarePolicy().getRequiredAppIds().containsKey("com.store.mail"));

		// the stored SHA-1 no longer matches once the file is edited
		File file = new File(RuntimeEnvironment.getApplication().getDir("files", 0), "recommended.xml");
		// Append mode keeps the stored XML and adds only a comment, so the file still parses and
		// only the hash comparison can reject it.
		FileWriter out = new FileWriter(file, true);
		out.write("<!-- edited -->");
		out.close();
		assertFalse(new SyncController(MDService.getInstance()).getSoftwarePolicy().getRequiredAppIds().containsKey("com.store.mail"));
	}

	@Test
	public void exclusiveModeMarksAppsInNeitherListForRemoval() throws Exception {
		// Of these three, only the game is a non-system app that is in neither list.
		install("com.user.game", "Game", "1.0", false);
		install("com.vendor.system", "System", "1.0", true);
		install("com.store.mail", "Mail", "1.0", false);
		SyncController controller = PolicyTestSupport.startService();
		String self = RuntimeEnvironment.getApplication().getPackageName();
		controller.setRecommendedList(parse(controller, app("com.store.mail", "Mail", "1.0", "")));
		// The required list holds this app itself and CRM, which is not installed.
		controller.setRequiredList(parse(controller, app(self, "Self", null, "") + app("com.corp.crm", "CRM", "2.0", "")),
				"install these", "only company apps", false);

		SoftwarePolicy policy = controller.getSoftwarePolicy();
		Vector<String> marked = new Vector<String>();
		for (Enumeration each = policy.getPendingInstall(); each.hasMoreElements();) {
			marked.add(((AppEntry) each.nextElement()).id);
		}
		// System apps, recommended apps and this app itself are expected to stay unmarked.
		assertTrue(marked.contains("com.user.game"));
		assertFalse(marked.contains("com.vendor.system"));
		assertFalse(marked.contains("com.store.mail"));
		assertFalse(marked.contains(self));
		// the missing exclusive app is to be installed
		assertEquals(1, policy.getWhitelistCount());
	}

	@Test
	public void blacklistedAppAlreadyGoneMovesToHistory() throws Exception {
		// Only Present is installed, so Gone is already absent when the blacklist arrives.
		install("com.bad.present", "Present", "1.0", false);
		SyncController controller = PolicyTestSupport.startService();
		controller.setBlackList(parse(controller, app("com.bad.gone", "Gone", null, "") + app("com.bad.present", "Present", null, "")),
				"remove it", null, false);

		SoftwarePolicy policy = controller.getSoftwarePolicy();
		// Only Present is counted; Gone is not.
		assertEquals(1, policy.getBlacklistCount());
		Vector history = controller.getHistory();
		assertEquals(1, history.size());
		assertEquals("Gone", ((HistoryEntry) history.get(0)).b());
		// The expected text is the blacklist status string, a colon, a space and the app name.
		assertEquals(LanguageStrings.getInstance().blacklistStatus + ": Gone", ((HistoryEntry) history.get(0)).a(null));
	}
}
