/*
 * Shows one of four lists (required apps, blacklisted apps, VPN profiles or history), chosen by
 * the integer "type" extra of the launching intent. Each onResume posts a refresh event through
 * EventBus. The background handler fetches the items from the service controller and posts a
 * result, and the main-thread handler wraps it in the adapter for that type and sets it on the
 * list view. For VPN profiles the activity also acts as the controller's state listener between
 * onResume and onPause: it closes the wait dialog and reloads when a connection settles, and shows
 * a dialog on errors.
 */
package com.renmeno.mdc;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.Log2;
import android.support.v7.bn;
import android.support.v7.ck;
import android.support.v7.LanguageStrings;
import de.greenrobot.event.EventBus;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renmeno.android.lib.vpn.AVpnProfile;
import com.renmeno.android.lib.vpn.VpnConnectionState;
import com.renmeno.android.lib.vpn.VpnControllerBase;
import com.renmeno.android.lib.vpn.VpnStateListener;
import com.renmeno.mdc.tatamdm.R;

import java.util.Vector;

/**
 * Activity for showing list items in a list view <br>
 * List items updated according to activity type
 */
public class ListViewActivity extends AppCompatActivity implements VpnStateListener
{
	/**
	 * Wait dialog opened by showWaitDialog; null when none is open, which lets showWaitDialog and
	 * dismissDialog keep at most one open.
	 */
	bn					dialog;
	/**
	 * List kind from the intent extra: 3 required, 4 blacklisted, 5 VPN, 6 history; any other
	 * value matches no handler case, so no list is set.
	 */
	private int			type;
	private ListView	listView;
	/**
	 * VPN controller, assigned only once a type 5 list has been loaded; null otherwise, so the
	 * lifecycle methods check it before touching the listener.
	 */
	private VpnControllerBase	vpnSession;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setup layout
		setContentView(R.layout.applications);

		// setup action bar
		ActionBar actionBar = getSupportActionBar();
		// A ColorDrawable with color 0 is fully transparent, so the action bar gets no visible
		// background.
		actionBar.setBackgroundDrawable(new ColorDrawable(0));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		final Bundle bundle = getIntent().getExtras();
		// Without extras there is no type to show, so the activity closes at once and the return
		// skips the title setup.
		if (bundle == null)
		{
			Log2.warn("ListViewActivity empty bundle");
			finish();
			return;
		}

		// getInt returns 0 when the key is missing, which matches no case, so the default title
		// stays.
		type = bundle.getInt("type");
		switch (type)
		{
		case 3: // required applications
			setTitle(LanguageStrings.getInstance().requiredStatus);
			break;
		case 4: // blacklisted applications
			setTitle(LanguageStrings.getInstance().blacklistStatus);
			break;
		case 5: // VPN profiles
			setTitle("VPN");
			break;
		case 6: // history
			setTitle(LanguageStrings.getInstance().history);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered here, before onResume calls refresh, so the result event posted back by the
		// background handler reaches this activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// listen to VPN
		if (vpnSession != null)
		{
			// Re-attaches after a pause so VPN state changes while visible trigger a refresh.
			vpnSession.setListener(this);
		}
		// Reloads on every resume, so items changed while the activity was hidden appear.
		refresh();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (vpnSession != null)
		{
			// Detaching keeps state callbacks from dismissing dialogs or refreshing while paused.
			vpnSession.setListener((VpnStateListener)null);
		}
	}

	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home was enabled as up navigation in onCreate; here it just closes the activity.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// VPN Listener

	@Override
	public final void onStateChanged(VpnConnectionState state)
	{
		Log2.info("notifyVpnState " + state.toString());
		// Only these settled states close the wait dialog and reload the profiles; any other state
		// leaves the dialog open.
		switch (state)
		{
		case IDLE:
		case UNUSABLE:
		case CONNECTED:
		case CANCELLED:
			dismissDialog();
			refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onError(int error)
	{
		Log2.error("notifyVpnError " + error);
		// The wait dialog is closed first so the error dialog is not stacked with it.
		dismissDialog();
		String errorStr;
		// Known codes map to fixed English text, e.g. 103 gives "Error: \nConnection lost", while
		// an unlisted code such as 99 shows "Unknown".
		switch (error)
		{
		case 101:
			errorStr = "Connection failed";
			break;
		case 102:
			errorStr = "Unknown server";
			break;
		case 103:
			errorStr = "Connection lost";
			break;
		case 5:
			errorStr = "Challenge failed";
			break;
		case 7:
			errorStr = "Remote server hung up";
			break;
		case 48:
			errorStr = "Remote PPP hung up";
			break;
		case 42:
			errorStr = "PPP negotiation failed";
			break;
		case 51:
			errorStr = "Authentication failed";
			break;
		default:
			errorStr = "Unknown";
			break;
		}
		bn.a(this, "VPN Error", "Error: \n" + errorStr);
	}

	// Event Handlers

	public void onEventBackgroundThread(ListViewRefreshEvent event)
	{
		// Runs off the main thread, as the EventBus method name requests, so the controller calls
		// do not block the UI; the copied type lets the main-thread handler pick the matching
		// adapter.
		ListViewRefreshResultEvent result = new ListViewRefreshResultEvent();
		result.type = event.type;

		// If the service or its controller is not up, a result with null items is still posted.
		if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null))
		{
			switch (event.type)
			{
			case 3:
				result.items = MDService.getInstance().getController().getRequiredApps();
				break;
			case 4:
				result.items = MDService.getInstance().getController().getBlacklistedApps();
				break;
			case 6:
				result.items = MDService.getInstance().getController().getHistory();
				break;
			case 5:
				vpnSession = (VpnControllerBase) MDService.getInstance().getController().getVpnController();
				result.items = vpnSession.getProfiles();
				break;
			default:
				break;
			}
		}

		// Posted even when items stayed null, e.g. for an unknown type.
		EventBus.getDefault().post(result);
	}

	public void onEventMainThread(ListViewRefreshResultEvent event)
	{
		// Service gone since the fetch: the result is dropped and the list left unchanged.
		if ((MDService.getInstance() == null) || (MDService.getInstance().getController() == null))
			return;

		switch (event.type)
		{
		case 3:
			// The boolean tells the shared adapter class required (true) from blacklisted (false)
			// apps.
			showList(new RecommendedAppAdapter(this, this, event.items, true));
			break;
		case 4:
			showList(new RecommendedAppAdapter(this, this, event.items, false));
			break;
		case 6:
			showList(new RecentItemAdapter(this, this, event.items));
			break;
		case 5:
			vpnSession = (VpnControllerBase) MDService.getInstance().getController().getVpnController();
			// Listening starts here because vpnSession is still null at the first onResume.
			vpnSession.setListener(this); // listen to VPN
			showList(new VpnProfileAdapter(this, this, event.items, vpnSession));
			break;
		}
	}

	public void onEventAsync(AppListClickedEvent event)
	{
		// Runs on its own EventBus thread, keeping the callback's work off the UI thread.
		event.callback.a();
	}

	// Helper Methods

	// asks for the VPN credentials of the given profile, optionally marking the fields as invalid
	static void showLoginDialog(ListViewActivity activity, VpnControllerBase controller, AVpnProfile profile,
			boolean markUserName, boolean markPassword)
	{
		bn loginDialog = new bn(activity);
		loginDialog.b.setText(LanguageStrings.getInstance().vpnTitle);
		loginDialog.c.setVisibility(View.GONE);
		// A stored user name is prefilled; without one only a hint is shown.
		if (profile.userName != null)
		{
			loginDialog.d.setText(profile.userName);
		}
		else
		{
			loginDialog.d.setHint(LanguageStrings.getInstance().username);
		}
		if (markUserName)
		{
			// The user name entry gets an empty error text, while the password entry below gets
			// the wrong-password text.
			loginDialog.d.setError("");
		}
		loginDialog.e.setHint(LanguageStrings.getInstance().password);
		if (markPassword)
		{
			loginDialog.e.setError(LanguageStrings.getInstance().wrongPassword);
		}
		loginDialog.g.setText(LanguageStrings.getInstance().loginButton);
		// The login click goes to ActivateProfileClickListener, which receives the dialog, profile
		// and controller.
		loginDialog.g.setOnClickListener(new ActivateProfileClickListener(activity, loginDialog, profile, controller));
		loginDialog.h.setText(LanguageStrings.getInstance().cancel);
		loginDialog.a();
	}

	// shows a waiting dialog until the VPN state changes
	static void showWaitDialog(ListViewActivity activity, String title, String message)
	{
		// Opens only when no wait dialog is showing, so repeated calls do not stack dialogs.
		if (activity.dialog == null)
		{
			activity.dialog = bn.a(activity, title, message, null, -1, null, null, -1, null, null, null, false);
			activity.dialog.b();
		}
	}

	private void dismissDialog()
	{
		if (dialog != null)
		{
			dialog.a.dismiss();
			// Clearing the field lets the next showWaitDialog open a fresh dialog.
			dialog = null;
		}
	}

	/**
	 * Only posts the request; the list is filled later when the result event arrives on the main
	 * thread.
	 */
	final void refresh()
	{
		// activity started, load items
		EventBus.getDefault().post(new ListViewRefreshEvent(type));
	}

	private void showList(ListAdapter adapter)
	{
		// The list view is looked up once and cached for later refreshes.
		if (listView == null)
			listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
	}

	/**
	 * Carries the callback that onEventAsync runs.
	 */
	public static final class AppListClickedEvent
	{
		ck	callback;

		public AppListClickedEvent(ck _callback)
		{
			callback = _callback;
		}
	}

	/**
	 * Request posted by refresh; type selects which items the background handler fetches.
	 */
	public static final class ListViewRefreshEvent
	{
		int		type;
	
		public ListViewRefreshEvent(int type)
		{
			this.type = type;
		}
	}

	/**
	 * Result posted back to the main thread; items may be null when nothing was fetched.
	 */
	public static final class ListViewRefreshResultEvent
	{
		int		type;
		Vector	items;
	}
}
