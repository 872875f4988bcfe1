/*
 * Opens WebBrowserActivity with the extras the main screen sends, over a newly created MDService
 * and a reset BrowserStore instance. The tests drive it through the shadow WebView: typed
 * addresses, link overrides, menu items, downloads and broadcasts. Helpers type an address and
 * idle the main looper until the WebView reports the expected last URL. openList sends the started
 * intent through a Parcel before building WebBrowserDetailActivity, so the list screen receives
 * the extras as a real launch delivers them. The checks cover URL blocking, history and
 * suggestions, bookmarks, cache clearing, download handling and the broadcast commands.
 */
package com.renmeno.mdc.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.LanguageStrings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.mdc.MDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
	/**
	 * The action the activity receives commands on. broadcast() sends it with type, list type and
	 * index extras.
	 */
	private static final String ACTION = "com.renmeno.mydevice.WebBrowserActivity.message";
	private WebBrowserActivity activity;
	private ShadowWebView web;

	@Before
	public void openFromMainScreen() throws Exception {
		// BrowserStore keeps a static instance. Nulling it by reflection keeps one test's history
		// and bookmarks from reaching the next.
		Field store = BrowserStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		// Created so MDService.getInstance() and its controller exist for the URL policy the tests
		// set.
		Robolectric.buildService(MDService.class).create();
		// The intent the main screen's web browser button sends.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebBrowserActivity.class);
		intent.putExtra("BUNDLE_TEXT_BROWSER", "Web");
		intent.putExtra("BUNDLE_TEXT_HISTORY", "Hist");
		intent.putExtra("BUNDLE_TEXT_BOOKMARKS", "Marks");
		intent.putExtra("BUNDLE_TEXT_ADD_BOOKMARK", "Add mark");
		intent.putExtra("BUNDLE_TEXT_BOOKMARK_ADDED", "Mark added");
		intent.putExtra("BUNDLE_TEXT_CLEAR_ALL", "Wipe");
		ActivityController<WebBrowserActivity> c = Robolectric.buildActivity(WebBrowserActivity.class, intent);
		activity = c.setup().get();
		web = shadowOf(activity.webView);
		// Runs the WebViewClient callbacks of a successful load, as if the first page had finished
		// loading.
		web.performSuccessfulPageLoadClientCallbacks();
	}

	private void type(String url) {
		activity.urlEditText.input.setText(url);
		activity.findViewById(com.renmeno.mdc.tatamdm.R.id.go_button).performClick();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 5000 ms, idling the main looper and sleeping 10 ms between checks, and
		// fails the test on time-out.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void browse(String url, String expected) throws InterruptedException {
		type(url);
		waitUntil(() -> expected.equals(web.getLastLoadedUrl()));
		// One more idle lets callbacks posted after the load run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(int type, int listType, int index) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("type", type);
		intent.putExtra("BROADCAST_LIST_TYPE", listType);
		intent.putExtra("BROADCAST_URL_INDEX", index);
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebBrowserDetailActivity openList(int menuId) {
		// In these tests, menu item 2 opens the history list and item 1 the bookmarks. The started
		// intent is taken from the application's record.
		assertTrue(shadowOf(activity).clickMenuItem(menuId));
		Intent sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebBrowserDetailActivity.class.getName(), sent.getComponent().getClassName());
		// Android hands the extras over as a parcel (a list arrives as an ArrayList copy).
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		// The parcel is recycled only after the new intent has been read from it.
		parcel.recycle();
		return Robolectric.buildActivity(WebBrowserDetailActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first search returning the first TextView whose text equals the given text, or null
	 * when none matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView)v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View f = find(((ViewGroup)v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void allowedUrlLoadsAndBlockedUrlShowsTheBlockPage() throws Exception {
		assertEquals("Web", activity.getTitle().toString());
		// The second argument lists bad.example as blocked. The block message set next appears on
		// the block page.
		MDService.getInstance().getController().getUrlPolicy().setRules(null, Arrays.asList("bad.example"));
		MDService.getInstance().getController().getUrlPolicy().setBlockMessage("Ask IT");
		browse("good.example/a", "http://good.example/a");

		// A followed link goes through the same test, and this one is blocked.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://www.bad.example/x"));
		waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		String page = web.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(LanguageStrings.getInstance().siteBlocked));
		assertTrue(page.contains("Ask IT"));
		// The block page's image must exist as a non-empty error.png in the app's files directory.
		assertTrue(new File(activity.getDir("files", 0), "error.png").length() > 0);
		// The last real load is still good.example/a, so the blocked URL never went through
		// loadUrl.
		assertEquals("http://good.example/a", web.getLastLoadedUrl());

		// Enter in the address field loads too.
		activity.urlEditText.input.setText("good.example/b");
		// An Enter key-up on the field loads the address just as the go button does.
		activity.urlEditText.input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> "http://good.example/b".equals(web.getLastLoadedUrl()));
	}

	@Test
	public void loadedPagesGoToHistoryAndSuggestionsAndTheHistoryList() throws Exception {
		browse("site.example/page", "http://site.example/page");
		assertTrue(activity.getFileStreamPath("browser_history.sav").exists());
		// The typed text, without the scheme, becomes the first suggestion.
		assertEquals("site.example/page", activity.urlEditText.input.getAdapter().getItem(0));

		WebBrowserDetailActivity list = openList(2);
		assertEquals("Hist", list.getTitle().toString());
		ListView lv = list.findViewById(com.renmeno.mdc.tatamdm.R.id.browserListView);
		View row = lv.getAdapter().getView(0, null, lv);
		assertNotNull(find(row, "http://site.example/page"));
		// History rows hide their delete button.
		assertEquals(View.GONE, row.findViewById(com.renmeno.mdc.tatamdm.R.id.browserDeleteButton).getVisibility());
	}

	@Test
	public void bookmarkIsAddedListedOpenedAndDeleted() throws Exception {
		browse("mark.example", "http://mark.example");
		RoboMenu menu = new RoboMenu(activity);
		// onPrepareOptionsMenu fills a RoboMenu so that the title of item 3 can be read.
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Add mark", menu.findItem(3).getTitle().toString());
		assertTrue(shadowOf(activity).clickMenuItem(3));
		assertEquals("Mark added", ShadowToast.getTextOfLatestToast());
		// A second page is loaded so that opening the bookmark below shows up as a change of the
		// last URL.
		browse("other.example", "http://other.example");

		WebBrowserDetailActivity list = openList(1);
		ListView lv = list.findViewById(com.renmeno.mdc.tatamdm.R.id.browserListView);
		lv.getAdapter().getView(0, null, lv).performClick();
		// Tapping a bookmark row finishes the list, and the browser then loads that URL.
		assertTrue(list.isFinishing());
		waitUntil(() -> "http://mark.example".equals(web.getLastLoadedUrl()));

		list = openList(1);
		lv = list.findViewById(com.renmeno.mdc.tatamdm.R.id.browserListView);
		// Deleting the only bookmark must empty both the adapter and the store.
		lv.getAdapter().getView(0, null, lv).findViewById(com.renmeno.mdc.tatamdm.R.id.browserDeleteButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
		assertFalse(BrowserStore.getInstance().hasBookmarks());
	}

	@Test
	public void clearCacheAfterYesClearsHistoryToo() throws Exception {
		browse("cached.example", "http://cached.example");
		assertTrue(BrowserStore.getInstance().hasHistory());
		// Item 4 asks for confirmation. The dialog's yes button is found by its text.
		shadowOf(activity).clickMenuItem(4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), LanguageStrings.getInstance().yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.wasClearCacheCalled());
		assertFalse(BrowserStore.getInstance().hasHistory());
		// Clearing also empties the address field's suggestions.
		assertEquals(0, activity.urlEditText.input.getAdapter().getCount());
	}

	@Test
	public void downloadOpensInAViewerOrIsQueued() {
		Intent view = new Intent(Intent.ACTION_VIEW).setType("application/pdf");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "Viewer";
		// With a viewer registered for application/pdf, the first download opens as an activity
		// whose data is the URL.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
		web.getDownloadListener().onDownloadStart("http://dl.example/a.pdf", "ua", "", "application/pdf", 10);
		assertEquals("http://dl.example/a.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

		// The same URL again is downloaded instead.
		web.getDownloadListener().onDownloadStart("http://dl.example/a.pdf", "ua", "", "application/pdf", 10);
		ShadowDownloadManager dm = shadowOf((DownloadManager)activity.getSystemService("download"));
		assertEquals(1, dm.getRequestCount());
		assertEquals(LanguageStrings.getInstance().downloading, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void broadcastCommandsShowAndHideTheWaitDialogAndClearBookmarks() {
		// Type 10000 shows the wait dialog. Type 10001 dismisses it and leaves the field null.
		broadcast(10000, 0, 0);
		assertTrue(activity.progressDialog.isShowing());
		broadcast(10001, 0, 0);
		assertNull(activity.progressDialog);

		BrowserStore.getInstance().addBookmark(new BrowserEntry("http://b.example", "B"));
		// Type 10004 with list type 1 runs while one bookmark is stored, and the store has no
		// bookmarks afterward.
		broadcast(10004, 1, 0);
		assertFalse(BrowserStore.getInstance().hasBookmarks());
	}
}
