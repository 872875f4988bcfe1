/*
 * Drives the secure container screens end to end under Robolectric. Each test builds a folder tree
 * of sites served by a local ContainerFileServer and creates MDService. It then opens
 * SecureContainerActivity through the main screen's button and walks prompts, list rows and file
 * views. Activities are built through start, which keeps each one's ActivityController in
 * controllers so that next and back can move screens through pause, stop, restart and destroy as a
 * back stack would. waitFor pumps the main looper while background work finishes, and tearDown
 * keeps screens and events from leaking into the next test.
 */
package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.FileEntry;
import android.support.v7.LanguageStrings;
import android.support.v7.dx;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import standin.ContainerFileServer;

/**
 * The secure container from its start the way the main screen's button opens it, against the file
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureContainerTest
{
	/**
	 * Used both as the first password and as the one tests unlock with. It passes the complexity
	 * check that "simple12" fails in the locked-prompt test.
	 */
	static final String PASSWORD = "Secret#Pass1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Root of the served tree. Each top-level folder is listed as a site, so the root list shows
	 * Engineering and Marketing.
	 */
	File sites;
	ContainerFileServer server;
	/**
	 * Every activity built by start, in build order. Tests read opened.get(1) as the site screen
	 * because openFile builds the root, the site and then the file view.
	 */
	final List<Activity> opened = new ArrayList<Activity>();
	/**
	 * Lets next and back drive the lifecycle of screens the tests hold only as activities. A
	 * screen not built through start has no entry, and looking it up here gives null.
	 */
	final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<Activity, ActivityController<?>>();

	@Before
	public void setUp() throws Exception
	{
		// TemporaryFolder removes this tree after each test, so files written by one test never
		// reach another.
		sites = folder.newFolder("sites");
		write("Marketing/welcome.txt", "Welcome to the Marketing site.");
		write("Marketing/Reports/summary.txt", "Sales are up.");
		// An empty site made only as a directory. The root list has two entries, but listOf would
		// time out on this site because it waits for at least one row.
		new File(sites, "Engineering").mkdirs();
		// Closed in tearDown, and earlier by the tests that check a stored file can be read
		// without the server.
		server = new ContainerFileServer(sites, 18093, "/container/");
		// Creating the service here makes MDService.getInstance() available to container() before
		// any screen opens.
		Robolectric.buildService(MDService.class).create();
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
		// Unregistering each opened activity from the process-wide default EventBus keeps a later
		// test's posts from reaching these screens.
		for (Activity activity : opened)
			EventBus.getDefault().unregister(activity);
		// activities is static and outlives the test, so it is emptied here; theCloseEvent test
		// counts its size.
		SecureContainerActivity.activities.clear();
	}

	void write(String path, String text) throws Exception
	{
		File file = new File(sites, path);
		// Creates missing parent folders so that a nested path such as
		// Marketing/Reports/summary.txt is written in one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	dx container()
	{
		return MDService.getInstance().getController().getSecureContainer();
	}

	/** Through the main screen's secure container button. */
	SecureContainerActivity openContainer() throws Exception
	{
		// launch opens the splash and openNext brings up the main screen. The button click only
		// records the start intent, and start then builds the activity from it.
		StartApp.openNext(StartApp.launch()).findViewById(com.renmeno.mdc.tatamdm.R.id.secureContainerButton).performClick();
		return start(SecureContainerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	<T extends Activity> T start(Class<T> type, Intent intent)
	{
		// setup runs create, start, post-create, resume and visible, so the screen is showing and
		// any loading it begins on resume has started when this returns.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller.get());
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Opens the screen the activity started last; the activity goes to the background. */
	<T extends Activity> T next(Activity from, Class<T> type)
	{
		// The intent is the one the from screen recorded last, and its class is checked before
		// anything is built, so a wrong screen fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The covered screen is paused and stopped but not destroyed, and it stays in controllers
		// so that back can restart it later.
		controllers.get(from).pause().stop();
		return start(type, intent);
	}

	/** Back from the top screen to the one below. */
	void back(Activity top, Activity below)
	{
		// The top screen is fully destroyed while the one below goes through restart and resume,
		// so tests can check what the lower screen shows once it returns.
		controllers.get(top).pause().stop().destroy();
		controllers.get(below).restart().resume();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Up to 500 tries 20 ms apart, about ten seconds. The main looper is idled on each try so
		// results posted from background threads are delivered before the condition is read.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static ListAdapter listOf(final SecureContainerActivity activity) throws Exception
	{
		final ListView list = (ListView)activity.findViewById(android.R.id.list);
		// Waits for a non-empty adapter, so this helper cannot be used on a folder that lists
		// nothing.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter();
	}

	static List<String> names(ListAdapter adapter)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((FileEntry)adapter.getItem(i)).name);
		return names;
	}

	static void clickRow(SecureContainerActivity activity, String name) throws Exception
	{
		ListAdapter adapter = listOf(activity);
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		// indexOf gives -1 for a name that is not listed, and getView then fails instead of naming
		// the missing row.
		int row = names(adapter).indexOf(name);
		// The click goes to a row view that the adapter builds on demand, not through the
		// ListView, so only handlers attached to that view run.
		adapter.getView(row, null, list).performClick();
		// Idling lets a dialog or activity start posted by the click happen before the caller
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible views of a type in a dialog, in layout order. */
	public static <V extends View> List<V> views(Dialog dialog, Class<V> type)
	{
		List<V> found = new ArrayList<V>();
		collect(dialog.getWindow().getDecorView(), type, found);
		return found;
	}

	static <V extends View> void collect(View view, Class<V> type, List<V> found)
	{
		// A view that is not VISIBLE is skipped together with all its children, so hidden fields
		// and buttons never appear. The walk is depth first, with each parent added before its
		// children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				collect(((ViewGroup)view).getChildAt(i), type, found);
	}

	/** Waits for the prompt whose title is the given text. */
	public static Dialog prompt(final String title) throws Exception
	{
		// The first visible TextView in layout order is taken as the title. The check repeats
		// until the latest dialog is showing with that title, so an older dialog does not match.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
			&& views(ShadowDialog.getLatestDialog(), TextView.class).get(0).getText().toString().equals(title));
		return ShadowDialog.getLatestDialog();
	}

	public static void click(Dialog dialog, String label)
	{
		// Matches the button text exactly and clicks only the first match.
		for (Button button : views(dialog, Button.class))
			if (button.getText().toString().equals(label))
			{
				button.performClick();
				return;
			}
		throw new AssertionError("no button " + label);
	}

	void unlocked() throws Exception
	{
		container().c(PASSWORD);
	}

	@Test
	public void firstOpenAsksForANewPasswordThenListsTheSites() throws Exception
	{
		SecureContainerActivity activity = openContainer();
		assertFalse(activity.isFinishing());
		// With no password set yet, the set-password prompt comes first, with the password field
		// and its repeat in that order.
		Dialog dialog = prompt(LanguageStrings.getInstance().setContainerPassword);
		List<EditText> fields = views(dialog, EditText.class);
		fields.get(0).setText(PASSWORD);
		fields.get(1).setText(PASSWORD);
		click(dialog, LanguageStrings.getInstance().loginButton);

		// Engineering comes first although Marketing was written first, so the list is expected in
		// name order.
		assertEquals(java.util.Arrays.asList("Engineering", "Marketing"), names(listOf(activity)));
		assertTrue(container().isUnlocked());
	}

	@Test
	public void lockedPromptRefusesASimpleOrMismatchedPasswordAndCancelCloses() throws Exception
	{
		SecureContainerActivity activity = openContainer();
		Dialog dialog = prompt(LanguageStrings.getInstance().setContainerPassword);
		final List<EditText> fields = views(dialog, EditText.class);
		// Two equal entries that fail the complexity rule. The error appears on the repeat field,
		// and no password is set.
		fields.get(0).setText("simple12");
		fields.get(1).setText("simple12");
		click(dialog, LanguageStrings.getInstance().loginButton);
		waitFor(() -> fields.get(1).getError() != null);
		assertEquals(LanguageStrings.getInstance().containerComplexError, fields.get(1).getError().toString());

		// The old error is cleared so that the wait below only ends on the new one.
		fields.get(1).setError(null);
		fields.get(0).setText(PASSWORD);
		fields.get(1).setText(PASSWORD + "x");
		click(dialog, LanguageStrings.getInstance().loginButton);
		waitFor(() -> fields.get(1).getError() != null);
		assertEquals(LanguageStrings.getInstance().errMatch, fields.get(1).getError().toString());
		assertFalse(container().hasPassword());

		// Cancel on the first prompt finishes the screen; the idle runs the finish the click
		// posts.
		click(dialog, LanguageStrings.getInstance().cancel);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordStaysOnThePromptAndTheRightOneUnlocks() throws Exception
	{
		unlocked();
		// After locking, the screen asks for a login instead of a new password.
		container().lock();
		SecureContainerActivity activity = openContainer();
		Dialog dialog = prompt(LanguageStrings.getInstance().containerLogin);
		EditText password = views(dialog, EditText.class).get(0);
		password.setText("Wrong#Pass1");
		click(dialog, LanguageStrings.getInstance().loginButton);
		// Read right after the click with no wait, so the wrong-password error is expected at
		// once, with the dialog still open.
		assertEquals(LanguageStrings.getInstance().wrongPassword, password.getError().toString());
		assertTrue(dialog.isShowing());
		assertFalse(container().isUnlocked());

		password.setText(PASSWORD);
		click(dialog, LanguageStrings.getInstance().loginButton);
		assertEquals(2, listOf(activity).getCount());
	}

	@Test
	public void browseIntoASiteAndAFolderAndBack() throws Exception
	{
		unlocked();
		SecureContainerActivity root = openContainer();
		clickRow(root, "Marketing");
		// The site row starts another SecureContainerActivity, and next sends the root to the
		// background.
		SecureContainerActivity site = next(root, SecureContainerActivity.class);
		// Folders and files share one list in name order, so Reports comes before welcome.txt.
		assertEquals(java.util.Arrays.asList("Reports", "welcome.txt"), names(listOf(site)));

		clickRow(site, "Reports");
		SecureContainerActivity reports = next(site, SecureContainerActivity.class);
		assertEquals(java.util.Arrays.asList("summary.txt"), names(listOf(reports)));
		assertEquals("Reports", reports.getSupportActionBar().getTitle());

		// onBackPressed only marks reports as finishing. back then destroys it and resumes site,
		// which must still list both of its entries.
		reports.onBackPressed();
		assertTrue(reports.isFinishing());
		back(reports, site);
		assertFalse(site.isFinishing());
		assertEquals(2, listOf(site).getCount());
	}

	@Test
	public void aSiteThatWantsCredentialsAsksForThem() throws Exception
	{
		unlocked();
		// From here on the server requires these credentials, so the root listing first shows the
		// sharepoint login prompt and lists the two sites only after they are entered.
		server.setCredentials("anna", "pw");
		SecureContainerActivity root = openContainer();
		Dialog dialog = prompt(LanguageStrings.getInstance().sharepointLogin);
		List<EditText> fields = views(dialog, EditText.class);
		fields.get(0).setText("anna");
		fields.get(1).setText("pw");
		click(dialog, LanguageStrings.getInstance().loginButton);
		assertEquals(2, listOf(root).getCount());
	}

	/**
	 * Builds the root, site and file view in that order, so opened holds them at indexes 0, 1 and
	 * 2.
	 */
	SecureFileView openFile(String siteName, String fileName) throws Exception
	{
		SecureContainerActivity root = openContainer();
		clickRow(root, siteName);
		SecureContainerActivity site = next(root, SecureContainerActivity.class);
		clickRow(site, fileName);
		return next(site, SecureFileView.class);
	}

	@Test
	public void aDocumentIsShownThroughTheDocumentView() throws Exception
	{
		unlocked();
		final SecureFileView view = openFile("Marketing", "welcome.txt");
		// The text arrives from background work, and the wait ends only when the document shows
		// the file's exact contents.
		waitFor(() -> "Welcome to the Marketing site.".equals(view.document.getText()));
		assertEquals(View.VISIBLE, view.document.getVisibility());
	}

	@Test
	public void anImageIsShownInline() throws Exception
	{
		// A short byte array saved as logo.png. The test expects exactly these bytes,
		// Base64-encoded, inside a data URL in the HTML loaded into the WebView.
		byte[] image = {(byte)0x89, 'P', 'N', 'G', 0, 1, 2, 3};
		Files.write(new File(sites, "Marketing/logo.png").toPath(), image);
		unlocked();
		SecureFileView view = openFile("Marketing", "logo.png");
		final WebView web = (WebView)view.findViewById(com.renmeno.mdc.tatamdm.R.id.fileWebView);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
			.contains("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image)));
	}

	@Test
	public void aFileIsStoredEncryptedAndOpensFromTheStoreWithoutTheServer() throws Exception
	{
		unlocked();
		final SecureFileView view = openFile("Marketing", "welcome.txt");
		waitFor(() -> view.document.getText() != null);

		// storedFile locates the container's own copy of the file, and that copy must not hold the
		// plain text.
		File stored = container().storedFile(view.containerPath, view.fileId);
		byte[] onDisk = Files.readAllBytes(stored.toPath());
		assertFalse(new String(onDisk, StandardCharsets.ISO_8859_1).contains("Welcome"));

		// The server is closed and the static screen list is cleared. The file view is then
		// rebuilt from its own intent with BROADCAST_DOWNLOAD_LATEST false, so the text can only
		// come from the stored copy.
		server.close();
		SecureContainerActivity.activities.clear();
		Intent intent = new Intent(view.getIntent()).putExtra("BROADCAST_DOWNLOAD_LATEST", false);
		final SecureFileView again = start(SecureFileView.class, intent);
		waitFor(() -> again.document.getText() != null);
		assertEquals("Welcome to the Marketing site.", again.document.getText());
	}

	@Test
	public void anUnsupportedFileShowsAMessage() throws Exception
	{
		// The three bytes are arbitrary. An .xls file is expected to bring up a message titled
		// secureContainer, and OK then finishes the file view.
		Files.write(new File(sites, "Marketing/sheet.xls").toPath(), new byte[] {1, 0, 2});
		unlocked();
		SecureFileView view = openFile("Marketing", "sheet.xls");
		Dialog dialog = prompt(LanguageStrings.getInstance().secureContainer);
		click(dialog, LanguageStrings.getInstance().ok);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedThroughTheFileMenu() throws Exception
	{
		unlocked();
		SecureFileView view = openFile("Marketing", "welcome.txt");
		waitFor(() -> view.document.getText() != null);
		// Index 1 is the site screen, since openFile builds the root, the site and the file view
		// in that order.
		SecureContainerActivity site = (SecureContainerActivity)opened.get(1);
		File file = new File(sites, "Marketing/welcome.txt");
		Files.write(file.toPath(), "Welcome, version 2.".getBytes(StandardCharsets.UTF_8));
		// The modification time is set an hour ahead (3600000 ms), so the server's copy is newer
		// than the stored one and the row turns STORED_OLDER once the site screen is back.
		file.setLastModified(System.currentTimeMillis() + 3600000L);
		back(view, site);
		// Item 1 is welcome.txt, listed after the Reports folder.
		waitFor(() -> ((FileEntry)listOf(site).getItem(1)).state == FileEntry.STORED_OLDER);

		clickRow(site, "welcome.txt");
		// Clicking a row whose stored copy is older opens a two-item menu instead of the file, and
		// item 0 is expected to open the latest version from the server.
		android.app.AlertDialog menu = (android.app.AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		final SecureFileView latest = next(site, SecureFileView.class);
		waitFor(() -> "Welcome, version 2.".equals(latest.document.getText()));
	}

	@Test
	public void deleteAllDropsTheStoredFiles() throws Exception
	{
		unlocked();
		SecureFileView view = openFile("Marketing", "welcome.txt");
		waitFor(() -> view.document.getText() != null);
		File stored = container().storedFile(view.containerPath, view.fileId);
		assertTrue(stored.exists());
		SecureContainerActivity site = (SecureContainerActivity)opened.get(1);
		back(view, site);

		// Menu item 4 is expected to bring up the delete-all prompt. After OK the stored file is
		// gone and the row falls back to NOT_STORED.
		shadowOf(site).clickMenuItem(4);
		click(prompt(LanguageStrings.getInstance().deleteAll), LanguageStrings.getInstance().ok);
		assertFalse(stored.exists());
		waitFor(() -> ((FileEntry)listOf(site).getItem(1)).state == FileEntry.NOT_STORED);
	}

	@Test
	public void aNewPasswordMustDifferFromTheOldAndKeepsTheStoredFilesReadable() throws Exception
	{
		unlocked();
		SecureFileView view = openFile("Marketing", "welcome.txt");
		waitFor(() -> view.document.getText() != null);
		SecureContainerActivity site = (SecureContainerActivity)opened.get(1);
		back(view, site);
		// Waits for the resumed site list before using its menu.
		listOf(site);

		// Menu item 5 is expected to open the set-password prompt, here used to change the
		// password.
		shadowOf(site).clickMenuItem(5);
		Dialog dialog = prompt(LanguageStrings.getInstance().setContainerPassword);
		final List<EditText> fields = views(dialog, EditText.class);
		fields.get(0).setText(PASSWORD);
		fields.get(1).setText(PASSWORD);
		click(dialog, LanguageStrings.getInstance().loginButton);
		waitFor(() -> fields.get(1).getError() != null);
		// Reusing the current password is refused with containerOldError on the repeat field.
		assertEquals(LanguageStrings.getInstance().containerOldError, fields.get(1).getError().toString());

		fields.get(0).setText("Other#Pass2");
		fields.get(1).setText("Other#Pass2");
		click(dialog, LanguageStrings.getInstance().loginButton);
		waitFor(() -> !dialog.isShowing());
		// After the change, the container is locked, unlocked with the new password and the server
		// is closed. The stored copy is then the only source, so reading it shows it stayed
		// readable under the new password.
		container().lock();
		container().unlock("Other#Pass2");
		server.close();
		com.renmeno.clientAPI.SecureChannel in = container().openFile(view.containerPath, view.folderName, view.fileName, view.fileId, true);
		java.io.ByteArrayOutputStream read = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		// read returns -1 at the end, and each chunk of up to 100 bytes is appended in order.
		for (int n; (n = in.read(buffer, 100)) != -1; )
			read.write(buffer, 0, n);
		in.close();
		assertEquals("Welcome to the Marketing site.", read.toString("UTF-8"));
	}

	@Test
	public void aScreenPausedAndResumedStillHandlesEvents() throws Exception
	{
		unlocked();
		SecureContainerActivity activity = openContainer();
		listOf(activity);
		// The pause and resume come before the post, to show that the screen still gets bus events
		// afterwards. Posting event 20004 is expected to finish it.
		controllers.get(activity).pause().resume();
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20004));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePasswordPromptShowsItsErrorOnThePasswordField() throws Exception
	{
		unlocked();
		listOf(openContainer());
		// Event 20000 with a message is expected to show the login prompt, with that message as
		// the error on its password field.
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20000, "Try again", false));
		EditText password = views(prompt(LanguageStrings.getInstance().containerLogin), EditText.class).get(0);
		assertEquals("Try again", String.valueOf(password.getError()));
	}

	@Test
	public void theCloseEventClosesEveryContainerScreen() throws Exception
	{
		unlocked();
		openFile("Marketing", "welcome.txt");
		// The root, the site and the file view each count in the static activities list.
		assertEquals(3, SecureContainerActivity.activities.size());
		EventBus.getDefault().post(new SecureContainerHelper.SecureContainerEvent(20004));
		for (Activity activity : opened)
			assertTrue(activity.isFinishing());
		assertTrue(SecureContainerActivity.activities.isEmpty());
	}
}
