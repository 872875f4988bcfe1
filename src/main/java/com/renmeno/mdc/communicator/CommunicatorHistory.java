package com.renmeno.mdc.communicator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.LanguageStrings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeno.android.lib.AMessagingObserver;
import com.renmeno.mdc.communicator.common.ListDividerDecoration;
import com.renmeno.mdc.tatamdm.R;

import de.greenrobot.event.EventBus;

import java.util.Vector;

/**
 * The history tab: conversations and calls, newest first. The filter buttons narrow it to calls,
 * incoming calls or missed calls, and reset shows everything again; it can also be narrowed to one
 * contact (showContactHistory). CommunicatorTabs loads the list in the background
 * (HistoryRefreshEvent) and hands it back (HistoryListEvent).
 */
public class CommunicatorHistory extends Fragment {
	Vector items = new Vector();
	boolean showCalls;
	boolean showIncoming;
	boolean showMissed;
	boolean showAll = true;
	boolean showMessages;
	String contactId;
	String contactName;

	RecyclerView list;
	private TextView contactLabel;
	private Button allButton;
	private Button incomingButton;
	private Button missedButton;
	private Button resetButton;

	/** Asks for the history with these filters; contactId null means every contact. */
	public static final class HistoryRefreshEvent {
		public String contactId;
		public boolean showCalls;
		public boolean showIncoming;
		public boolean showMissed;

		public HistoryRefreshEvent() {
		}

		public HistoryRefreshEvent(String contactId, boolean showCalls, boolean showIncoming, boolean showMissed) {
			this.contactId = contactId;
			this.showCalls = showCalls;
			this.showIncoming = showIncoming;
			this.showMissed = showMissed;
		}
	}

	public static final class HistoryListEvent {
		public Vector history;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.communicator_history, container, false);
		contactLabel = (TextView) view.findViewById(R.id.historyContactLbl);
		allButton = (Button) view.findViewById(R.id.historyAllBtn);
		incomingButton = (Button) view.findViewById(R.id.historyIncomingBtn);
		missedButton = (Button) view.findViewById(R.id.historyMissedBtn);
		resetButton = (Button) view.findViewById(R.id.historyResetBtn);
		allButton.setText(LanguageStrings.getInstance().calls);
		incomingButton.setText(LanguageStrings.getInstance().incomingCall);
		missedButton.setText(LanguageStrings.getInstance().missedCalls);
		resetButton.setText(LanguageStrings.getInstance().communicatorHistory);
		allButton.setOnClickListener(new HistoryAllClickListener(this));
		incomingButton.setOnClickListener(new HistoryIncomingClickListener(this));
		missedButton.setOnClickListener(new HistoryMissedClickListener(this));
		resetButton.setOnClickListener(new HistoryResetListener(this));
		contactLabel.setOnClickListener(new HistoryResetListener(this));
		list = (RecyclerView) view.findViewById(R.id.historyList);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		list.setAdapter(new CommunicatorHistoryAdapter(this));
		list.addItemDecoration(new ListDividerDecoration(getActivity()));
		updateFilters();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/** The load request for the filters as they are now. */
	final HistoryRefreshEvent newRefreshEvent() {
		return new HistoryRefreshEvent(contactId, showCalls, showIncoming, showMissed);
	}

	/** Loads the list again with the current filters. */
	final void refresh() {
		EventBus.getDefault().post(newRefreshEvent());
	}

	/** After reset: every entry of every contact. */
	final void updateList() {
		if (showAll) {
			showCalls = false;
			showIncoming = false;
			showMissed = false;
			contactId = null;
			contactName = null;
			showAll = false;
		}
		updateFilters();
		refresh();
	}

	/** Marks the active filter and shows the contact the list is narrowed to. */
	final void updateFilters() {
		if (allButton == null)
			return;
		allButton.setSelected(showCalls && !showIncoming && !showMissed);
		incomingButton.setSelected(showIncoming);
		missedButton.setSelected(showMissed);
		resetButton.setSelected(!showCalls && !showIncoming && !showMissed && contactId == null);
		contactLabel.setVisibility(contactId != null ? View.VISIBLE : View.GONE);
		contactLabel.setText(contactName);
	}

	/** Narrows the list to one contact (null for all). */
	public final void showContactHistory(String id, String name) {
		contactId = id;
		contactName = name;
		updateFilters();
		if (isResumed())
			refresh();
	}

	/** From a favorites tile: calls only, or everything with messages. */
	final void showHistory(boolean calls, boolean messages) {
		showCalls = calls && !messages;
		showIncoming = false;
		showMissed = false;
		showContactHistory(null, null);
	}

	public final void onEventMainThread(HistoryListEvent event) {
		items = event.history != null ? event.history : new Vector();
		if (list != null)
			list.getAdapter().notifyDataSetChanged();
	}

	public final void onEventMainThread(AMessagingObserver.MessagingEvent event) {
		if (isResumed())
			refresh();
	}
}
