/*
 * Shows the recommended apps reported by the running MDService controller, lets the user filter
 * them by search text or category, and sorts them by the chosen mode. Loading goes through
 * EventBus in two hops. setSortMode posts a RecommendedRefreshEvent, and the background handler
 * turns it into a RecommendedRefreshResultEvent carrying the controller's Vector. The main-thread
 * handler then sorts that Vector with the current sortMode and installs a new AppListAdapter. The
 * bus subscription is held only between onStart and onStop. Menu choices and search text act on
 * the installed adapter's Filter.
 */
package com.renmeno.mdc;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.ck;
import android.support.v7.LanguageStrings;
import android.support.v7.SoftwarePolicy;
import de.greenrobot.event.EventBus;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Filter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renmeno.mdc.tatamdm.R;

import java.util.Collections;
import java.util.Vector;

public class RecommendedActivity extends AppCompatActivity implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener
{
	/**
	 * Registered in onCreate for package added and removed broadcasts with the package scheme;
	 * onDestroy unregisters it, so the two calls must stay paired.
	 */
	private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
	private ListView listView;
	private MenuItem searchItem;

	/**
	 * Matches the ids of the sort submenu items: 1 for the by-name item and 2 for the by-category
	 * item. It starts at 1 and is passed to AppSortComparator.
	 */
	int sortMode = 1;

	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.applications);
		startService(new Intent(this, MDService.class));
		setTitle(LanguageStrings.getInstance().enterpriseStore);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(0));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	public void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}

	public void onResume()
	{
		super.onResume();
		if (searchItem != null)
			searchItem.collapseActionView();
		// Reposting the refresh on every resume rebuilds the list from the controller each time
		// the screen returns.
		setSortMode(sortMode);
	}

	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(packageReceiver);
	}

	/**
	 * The menu is cleared and rebuilt on every prepare, so a new SearchView is created and
	 * searchItem is reassigned each time. onOptionsItemSelected relies on these group and id
	 * pairs: group 1 holds ids 0 to 16, where 0 means all categories, and group 2 holds sort ids 1
	 * and 2.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		SearchView searchView = new SearchView(this);
		searchView.setOnQueryTextListener(this);
		searchItem = menu.add(LanguageStrings.getInstance().search).setIcon(R.drawable.search).setActionView(searchView);
		searchItem.setShowAsAction(9);
		SubMenu categoryMenu = menu.addSubMenu(1, 1, 0, LanguageStrings.getInstance().categories);
		categoryMenu.add(1, 0, 0, LanguageStrings.getInstance().allCategories);
		for (int i = 1; i <= 16; i++)
		{
			categoryMenu.add(1, i, i, SoftwarePolicy.categoryIdToString(i));
		}
		SubMenu sortMenu = menu.addSubMenu(2, 2, 0, LanguageStrings.getInstance().sort);
		sortMenu.add(2, 1, 1, LanguageStrings.getInstance().sortByName);
		sortMenu.add(2, 2, 2, LanguageStrings.getInstance().sortByCategory);

		return true;
	}

	/**
	 * Category items filter the adapter with the category string, or with "" for id 0. If no
	 * adapter or filter exists yet, they fall through to super. Sort items are always consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Item id 16908332 ends the activity before any group checks run.
		if (item.getItemId() == 16908332)
		{
			finish();
			return true;
		}
		// Submenu headers go to super so that their submenus can open.
		if (item.hasSubMenu())
			return super.onOptionsItemSelected(item);
		if (item.getGroupId() == 1)
		{
			if (item.getItemId() == 0)
			{
				AppListAdapter listAdapter = (AppListAdapter)getListAdapter();
				if (listAdapter != null)
				{
					Filter filter = listAdapter.getFilter();
					if (filter != null)
					{
						filter.filter("");
						return true;
					}
				}
			}
			else
			if (item.getItemId() > 0 && item.getItemId() <= 16)
			{
				AppListAdapter listAdapter = (AppListAdapter)getListAdapter();
				if (listAdapter != null)
				{
					Filter filter = listAdapter.getFilter();
					if (filter != null)
					{
						filter.filter(SoftwarePolicy.categoryIdToString(item.getItemId()));
						return true;
					}
				}
			}
		}
		else
		if (item.getGroupId() == 2)
		{
			// For example, picking the by-category item (id 2) while sortMode is 1 calls
			// setSortMode(2). Picking the current mode again only consumes the event.
			int sortMode = item.getItemId();
			if (sortMode != this.sortMode)
				setSortMode(sortMode);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on an EventBus background thread, keeping the controller call off the UI thread. If the
	 * service or controller is not yet available, nothing is posted and the list stays as it was.
	 */
	public void onEventBackgroundThread(RecommendedRefreshEvent e)
	{
		if (MDService.getInstance() != null && MDService.getInstance().getController() != null)
		{
			RecommendedRefreshResultEvent result = new RecommendedRefreshResultEvent(MDService.getInstance().getController().getRecommendedApps());
			EventBus.getDefault().post(result);
		}
	}

	public void onEventMainThread(RecommendedRefreshResultEvent e)
	{
		// Sorts the event's Vector in place using sortMode as it stands when the result arrives.
		// The new adapter then replaces the old one, so a filter applied to the old adapter does
		// not carry over.
		Collections.sort(e.apps, new AppSortComparator(this, sortMode));
		AppListAdapter adapter = new AppListAdapter(this, this, e.apps);
		getListView().setAdapter(adapter);
	}

	/**
	 * Click events are handled on a background thread, not on the main thread.
	 */
	public void onEventBackgroundThread(AppListClickedEvent e)
	{
		e.app.a();
	}

	/**
	 * The mode is stored before posting so that the result handler sorts with the new value.
	 */
	final void setSortMode(int sMode)
	{
		sortMode = sMode;
		EventBus.getDefault().post(new RecommendedRefreshEvent());
	}

	/**
	 * Null text is treated as empty. Returning false leaves the SearchView's default handling in
	 * place.
	 */
	public boolean onQueryTextChange(String s)
	{
		if (s == null)
			s = "";
		AppListAdapter listAdapter = (AppListAdapter)getListAdapter();
		if (listAdapter != null)
		{
			Filter filter = listAdapter.getFilter();
			if (filter != null)
				filter.filter(s);
		}
		return false;
	}

	public boolean onQueryTextSubmit(String s)
	{
		return false;
	}

	/**
	 * Clears the filter by filtering with "" and returns true so the collapse proceeds.
	 */
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		AppListAdapter listAdapter = (AppListAdapter)getListAdapter();
		if (listAdapter != null)
		{
			Filter filter = listAdapter.getFilter();
			filter.filter("");
		}
		return true;
	}

	public boolean onMenuItemActionExpand(MenuItem item)
	{
		return true;
	}

	/**
	 * Looks up the list by id 0x102000a once and caches it.
	 */
	private ListView getListView()
	{
		if (listView == null)
			listView = (ListView)findViewById(0x102000a);
		return listView;
	}

	/**
	 * Unwraps a HeaderViewListAdapter so that callers get the adapter they installed; their casts
	 * to AppListAdapter depend on this.
	 */
	private ListAdapter getListAdapter()
	{
		ListAdapter adapter = getListView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		else
			return adapter;
	}


	public static final class AppListClickedEvent
	{
	    public AppListClickedEvent(ck a)
	    {
	        app = a;
	    }

	    ck app;
	}

	/**
	 * Carries no data; its background handler in this class fetches the app list.
	 */
	public static final class RecommendedRefreshEvent
	{
	}

	/**
	 * Carries the controller's Vector unchanged; the main-thread handler sorts it in place.
	 */
	public static final class RecommendedRefreshResultEvent
	{
	    public RecommendedRefreshResultEvent(Vector vector)
	    {
	        apps = vector;
	    }

	    Vector apps;
	}
}
