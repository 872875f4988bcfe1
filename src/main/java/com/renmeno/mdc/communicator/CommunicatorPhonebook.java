/*
 * Shows the contact list in a RecyclerView, with a search box that filters it by name or email.
 * Data arrives through EventBus: onResume posts a PhonebookRefreshEvent, CommunicatorTabs loads
 * the contacts on a background thread and posts a PhonebookListEvent, and onEventMainThread stores
 * that list as allContacts and copies it into filteredContacts before notifying the adapter.
 * Typing in the search view rebuilds filteredContacts from allContacts, and collapsing the search
 * restores the full copy. The create-group menu item uses id 1, which onOptionsItemSelected
 * matches.
 */
package com.renmeno.mdc.communicator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.LanguageStrings;
import android.support.v7.dp;
import android.support.v7.TutorialOverlay;
import de.greenrobot.event.EventBus;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.renmeno.mdc.communicator.common.ListDividerDecoration;
import com.renmeno.mdc.messaging.CreateGroupActivity;
import com.renmeno.mdc.tatamdm.R;

import java.util.Locale;
import java.util.Vector;

public final class CommunicatorPhonebook extends Fragment implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

	private RecyclerView recyclerView;
    private MenuItem searchItem;
    /**
     * Full list from the latest PhonebookListEvent; every search is matched against it, and
     * nothing here adds to it or clears it.
     */
    private Vector allContacts = new Vector<>();
    /**
     * Subset matching the current search. It is always a separate Vector from allContacts (a
     * clone, or this one cleared and refilled), so clearing it on each keystroke leaves the full
     * list intact.
     */
    Vector filteredContacts = new Vector();
    TutorialOverlay phonebookHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        recyclerView = new RecyclerView(getActivity());

		LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(verticalLayoutManager);
		recyclerView.setAdapter(new CommunicatorPhonebookAdapter(this));
		recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));

		setHasOptionsMenu(true);

        return recyclerView;
	}

	@Override
	public void onStart() {

		super.onStart();
        // Matched by EventBus.getDefault().unregister(this) in onStop; keep the two in the same pair of lifecycle
        // callbacks.
        EventBus.getDefault().register(this);

	}

	@Override
	public void onResume() {

		super.onResume();

		EventBus.getDefault().post(new PhonebookRefreshEvent());

		if (searchItem != null) {
			searchItem.collapseActionView();
		}
	}

	@Override
	public void onStop() {

		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        SearchView searchView = new SearchView(getActivity());
        searchView.setOnQueryTextListener(this);

        // menu.add with only a title gives the item id 0, so selecting it falls to the default
        // branch of onOptionsItemSelected, which returns false.
        searchItem = menu.add(LanguageStrings.getInstance().search)
				.setIcon(R.drawable.search)
				.setActionView(searchView);

        // COLLAPSE_ACTION_VIEW keeps the search view folded into its icon until it is tapped.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(0, 1, 0, LanguageStrings.getInstance().createGroupTitle)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(getActivity(), CreateGroupActivity.class));
                handled = true;
                break;

            default:
                break;
        }

        return handled;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true consumes the submit, so the SearchView takes no default action; the
		// filtering already happens on each text change.
		return true;
	}

	@Override
	public boolean onQueryTextChange(final String searchText) {

        // A null query stays the empty string. Every string contains the empty string, so an empty
        // box keeps every contact.
        String text = "";

		if (searchText != null) {
            text = searchText.toLowerCase(Locale.US);
        }

        filteredContacts.clear();

		for (int i = 0; i < allContacts.size(); i++) {

            dp summary = (dp) allContacts.get(i);

            // Both sides are lowercased with Locale.US, so the match ignores case the same way on
            // any device locale. For example, the query "An" becomes "an" and keeps a contact
            // named "Anna" even if its email has no "an".
            if (summary.displayName.toLowerCase(Locale.US).contains(text) || summary.email.toLowerCase(Locale.US).contains(text)) {
                filteredContacts.add(summary);
            }
		}

        refreshList();

		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {

        // Cloning gives filteredContacts its own Vector holding the same contact objects, so a
        // later clear during a search does not empty allContacts.
        filteredContacts = (Vector) allContacts.clone();
        refreshList();
		return true;
	}

	public void onEventMainThread(PhonebookListEvent event) {

		// The event's Vector is kept by reference, not copied; only filteredContacts gets a clone.
		allContacts = event.contacts;
        filteredContacts = (Vector) allContacts.clone();
        refreshList();
	}

	private void refreshList() {
        // Only signals the adapter; the callers have already updated the lists.
        recyclerView.getAdapter().notifyDataSetChanged();
	}

	public static final class PhonebookListEvent
	{
	    public Vector contacts;
	}

	public static final class PhonebookRefreshEvent{}
}
