/*
 * Browses a secure container directory identified by the path, guid and site extras. Nested
 * screens are kept in the static activities list so that closeAll can finish the whole stack. Work
 * is driven by SecureContainerEvent messages on EventBus, received only between onStart and
 * onStop. onResume posts type 10000 while downloadLatest is set, which leads loadDirectory to
 * start a DirectoryInfoThread. Other types open files, show prompts and messages, or toggle
 * progress. Progress is coordinated through progressDialog and dialogShowing. promptDialog blocks
 * a second password-type prompt until a reload event clears it.
 */
package com.renmeno.mdc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.Log2;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.dx;
import android.support.v7.FileEntry;
import de.greenrobot.event.EventBus;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.renmeno.mdc.tatamdm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class SecureContainerActivity extends AppCompatActivity
{
	String path;

	String guid;

	String site;

	private String title;

	/**
	 * Indexed by the position of events of types 10005 and 10006, so those positions must be valid
	 * indexes into it.
	 */
	Vector items;

	SecureFileAdapter adapter;

	private boolean hasBackButton;

	private boolean hasLoaded;

	/**
	 * Checked and set inside the synchronized loadDirectory, so only one DirectoryInfoThread
	 * starts while it is true.
	 */
	boolean loading;

	/**
	 * Shared by all instances: each adds itself in onCreate and removes itself in onDestroy, and
	 * closeAll walks it.
	 */
	static ArrayList activities = new ArrayList();

	private ListView listView;

	private AlertDialog progressDialog;

	private bn promptDialog;

	/**
	 * Set to true by showProgress; onResume hides leftover progress only while this is false.
	 */
	AtomicBoolean dialogShowing;

	/**
	 * Starts as true, so the first resume posts a load. Type 10007 clears it, and type 10005 may
	 * set it again depending on the entry's state.
	 */
	private boolean downloadLatest;

	public SecureContainerActivity()
	{
		hasBackButton = false;
		dialogShowing = new AtomicBoolean(false);
		hasLoaded = false;
		loading = false;
		downloadLatest = true;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activities.add(this);
		getWindow().setFlags(8192, 8192);
		startService(new Intent(this, MDService.class));
		setContentView(R.layout.listlayout);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(0));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		listView = (ListView)findViewById(0x102000a);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the screen finishes, and path, guid, site and title remain null.
		if (extras == null)
		{
			Log2.warn("SecureContainerActivity empty bundle");
			finish();
		}
		else
		{
			path = extras.getString("BROADCAST_PATH");
			guid = extras.getString("BROADCAST_GUID");
			site = extras.getString("BROADCAST_SITE");
			title = extras.getString("BROADCAST_TITLE");
			hasBackButton = extras.getBoolean("BROADCAST_HAS_BACK");
			if (title != null)
				bar.setTitle(title);
			else
				bar.setTitle("");
		}
	}

	public void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}

	public void onResume()
	{
		super.onResume();
		if (!dialogShowing.get())
			hideProgress();
		if (!hasLoaded && downloadLatest)
		{
			SecureContainerHelper.SecureContainerEvent e = new SecureContainerHelper.SecureContainerEvent(10000);
			EventBus.getDefault().post(e);
		}
	}

	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		activities.remove(this);
	}

	public void onBackPressed()
	{
		super.onBackPressed();
		closeScreen();
	}

	/**
	 * Progress is hidden before every dispatch; type 20003 then shows it again.
	 */
	public void onEventMainThread(final SecureContainerHelper.SecureContainerEvent e)
	{
		hideProgress();
		switch (e.type)
		{

		case 10000: 
		case 20006:
			// Clearing promptDialog lets a later 20000 or 20001 event create a fresh prompt.
			promptDialog = null;
			loadDirectory(this);
			return;

		case 10002:
			// Builds a login prompt whose confirm and cancel listeners both receive this activity;
			// it is not stored in promptDialog.
			bn loginDialog = new bn(this);
			loginDialog.c.setVisibility(8);
			loginDialog.d.setInputType(1);
			loginDialog.d.setRawInputType(1);
			loginDialog.b.setText(LanguageStrings.getInstance().sharepointLogin);
			loginDialog.d.setHint(LanguageStrings.getInstance().username);
			loginDialog.e.setHint(LanguageStrings.getInstance().password);
			loginDialog.g.setText(LanguageStrings.getInstance().loginButton);
			loginDialog.g.setOnClickListener(new PromptConfirmListener(this, loginDialog));
			loginDialog.h.setOnClickListener(new PromptCancelListener(this));
			loginDialog.a();
			return;

		case 10005:
			FileEntry entry = (FileEntry)items.get(e.position);
			Intent intent = new Intent(this, SecureFileView.class);
			intent.putExtra("BROADCAST_GUID", entry.guid);
			intent.putExtra("BROADCAST_NAME", entry.name);
			intent.putExtra("BROADCAST_SITE", entry.site);
			intent.putExtra("BROADCAST_PATH", path);
			// If entry.state is 0, the viewer is told true; if 1, false; otherwise the event's latest
			// flag. Cases 0 and other also set downloadLatest for this screen's next resume.
			if (entry.state == 0)
			{
				intent.putExtra("BROADCAST_DOWNLOAD_LATEST", true);
				downloadLatest = true;
			}
			else
			if (entry.state == 1)
			{
				intent.putExtra("BROADCAST_DOWNLOAD_LATEST", false);
			}
			else
			{
				intent.putExtra("BROADCAST_DOWNLOAD_LATEST", e.latest);
				downloadLatest = e.latest;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			return;

		case 10006:
			int pos = e.position;
			FileEntry file = (FileEntry)items.get(pos);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle((new StringBuilder()).append(LanguageStrings.getInstance().openFile).append(" ").append(file.name).toString());
			CharSequence downloadMsg = LanguageStrings.getInstance().downloadLatest;
			CharSequence viewMsg = LanguageStrings.getInstance().openCurrent;
			CharSequence menuOptions[] = {
				downloadMsg, viewMsg
			};
			// ItemChoiceListener receives pos. Choice 0 is the download-latest text and choice 1
			// the open-current text.
			builder.setItems(menuOptions, new ItemChoiceListener(this, pos));
			CharSequence cancelMsg = LanguageStrings.getInstance().cancel;
			builder.setNegativeButton(cancelMsg, new DialogCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
			return;

		case 10007:
			// The adapter is installed only when it has entries. For example, with 3 entries the
			// list is shown and downloadLatest becomes false, so the next resume does not reload.
			if (adapter != null && adapter.getCount() > 0)
			{
				listView.setAdapter(adapter);
				downloadLatest = false;
			}
			return;

		case 20005:
			closeScreen();
			return;

		case 20004:
			closeAll();
			return;

		case 20001:
			// While a prompt is stored, repeated 20001 events are ignored.
			if (promptDialog == null)
				promptDialog = SecureContainerHelper.createLockedDialog(this, currentSession(), e.text);
			return;

		case 20000:
			// As with 20001, a 20000 event arriving while a prompt is stored creates no second
			// dialog.
			if (promptDialog == null)
				promptDialog = SecureContainerHelper.createPasswordDialog(this, currentSession(), e.text);
			return;

		case 20002:
			SecureContainerHelper.showMessage(this, e.text, e.flag);
			return;

		case 20003:
			showProgress();
			return;

		case 20007:
			hideProgress();
			return;
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Removing group 0 first keeps repeated prepares from duplicating items. Ids 1 to 5 match
		// the cases in onOptionsItemSelected, and id 1 appears only when the BROADCAST_HAS_BACK
		// extra was true.
		menu.removeGroup(0);
		if (hasBackButton)
			menu.add(0, 1, 0, LanguageStrings.getInstance().prev);
		menu.add(0, 2, 0, LanguageStrings.getInstance().close);
		menu.add(0, 3, 0, LanguageStrings.getInstance().refresh);
		menu.add(0, 4, 0, LanguageStrings.getInstance().deleteAll);
		menu.add(0, 5, 0, LanguageStrings.getInstance().setContainerPassword);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = false;
		switch (item.getItemId())
		{
		default:
			break;

		case 1:
			closeScreen();
			flag = true;
			break;

		case 2:
			closeAll();
			flag = true;
			break;

		case 3:
			requestReload();
			flag = true;
			break;

		case 4:
			// Asks for confirmation first; the delete-all action runs only through
			// ConfirmActionListener when OK is pressed.
			bn.a(this, LanguageStrings.getInstance().deleteAll, LanguageStrings.getInstance().deleteAllConfirm, LanguageStrings.getInstance().ok, new ConfirmActionListener(this), LanguageStrings.getInstance().cancel, null);
			flag = true;
			break;

		case 5:
			// Posts type 20001, which opens the set-password dialog through createLockedDialog
			// unless a prompt is already stored.
			SecureContainerHelper.SecureContainerEvent e = new SecureContainerHelper.SecureContainerEvent(20001);
			EventBus.getDefault().post(e);
			flag = true;
			break;

		// Id 16908332 closes only this screen, the same as id 1.
		case 16908332: 
			closeScreen();
			flag = true;
			break;
		}
		return flag;
	}

	final void closeScreen()
	{
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	/**
	 * Finishes every other tracked activity, clears the list, then finishes this one with the
	 * back-slide animation. Later onDestroy removals then find nothing to remove.
	 */
	final void closeAll()
	{
		Iterator iterator = activities.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			Activity activity = (Activity)iterator.next();
			if (activity != this)
				activity.finish();
		} while (true);
		activities.clear();
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	/**
	 * Synchronized so the check and set of loading cannot interleave between callers; the given
	 * context is handed to the thread.
	 */
	private synchronized void loadDirectory(Context context)
	{
		if (!loading)
		{
			loading = true;
			showProgress();
			(new DirectoryInfoThread(this, "doGetDirectoryInfo", context)).start();
		}
	}

	/**
	 * Static and posted on the default bus, so every SecureContainerActivity registered at that
	 * moment receives the reload.
	 */
	static void requestReload()
	{
		SecureContainerHelper.SecureContainerEvent e = new SecureContainerHelper.SecureContainerEvent(10000);
		EventBus.getDefault().post(e);
	}

	private synchronized void showProgress()
	{
		dialogShowing.set(true);
		if (progressDialog == null)
		{
			// The dialog is built only once per progressDialog reference; its cancel listener
			// receives this activity.
			bn disableDialog = bn.a(this, LanguageStrings.getInstance().loading, LanguageStrings.getInstance().loadingHint, null, null, null, null, null, null);
			disableDialog.b();
			disableDialog.a(true);
			disableDialog.a.setOnCancelListener(new ProgressCancelListener(this));
			progressDialog = disableDialog.a;
		}
	}

	private synchronized void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Requires MDService.getInstance() and its controller to be non-null when called.
	 */
	static dx currentSession()
	{
		return MDService.getInstance().getController().getSecureContainer();
	}
}
