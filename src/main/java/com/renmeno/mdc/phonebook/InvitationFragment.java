/*
 * Lists the stored invitations in a plain list, each row showing the sender's name (or its dei
 * value when there is none) above a status line, and lets the user answer an open incoming one.
 * load rebuilds the invites list and the adapter's rows together, so a clicked position indexes
 * invites; it runs on every resume and after each answer. answer writes the contact and the new
 * invite status to the messaging database and posts the matching InvitationEvent.
 */
package com.renmeno.mdc.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.AppList;
import android.support.v7.ContactsMessagingDatabase;
import android.support.v7.LanguageStrings;
import android.support.v7.bn;
import android.support.v7.do_;
import android.support.v7.dv;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmeno.android.lib.InvitationEvent;
import com.renmeno.mdc.MDService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The invitations tab: invitations to messaging received and sent, newest first. Tapping a
 * received one that is still open asks to approve it (the sender joins the phonebook) or reject
 * it. Each outcome is posted as an InvitationEvent.
 */
public class InvitationFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * INCOMING is compared with direction and PENDING with status; both are 0, but they test
	 * different fields.
	 */
	static final int INCOMING = 0;
	static final int PENDING = 0;
	static final int ACCEPTED = 1;
	static final int REJECTED = -1;

	ListView list;
	final List<dv> invites = new ArrayList<dv>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		// The adapter starts empty; load fills it, and the same adapter is reused across reloads.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	static ContactsMessagingDatabase database() {
		return MDService.getInstance().getController().getMessagesDatabase();
	}

	final void load() {
		// Clearing first keeps invites and the rows in step with the database, with no duplicates
		// left from an earlier load.
		invites.clear();
		Vector stored = database().getInvites();
		ArrayList<String> rows = new ArrayList<String>();
		for (Object o : stored) {
			dv invite = (dv) o;
			invites.add(invite);
			// Accepted and rejected take precedence over direction; any other status reads as
			// incoming or sent, depending on direction.
			String state = invite.status == ACCEPTED ? LanguageStrings.getInstance().inviteAccepted
					: invite.status == REJECTED ? LanguageStrings.getInstance().inviteRejected
					: invite.direction == INCOMING ? LanguageStrings.getInstance().incomingInvite : LanguageStrings.getInstance().sendInvite;
			rows.add((invite.displayName != null ? invite.displayName : invite.dei) + "\n" + state);
		}
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) list.getAdapter();
		adapter.clear();
		adapter.addAll(rows);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final dv invite = invites.get(position);
		// Taps on sent invitations and on answered ones do nothing.
		if (invite.direction != INCOMING || invite.status != PENDING)
			return;
		bn.a(getActivity(), LanguageStrings.getInstance().approveInvite, LanguageStrings.getInstance().approveInviteMessage,
				LanguageStrings.getInstance().ok, new View.OnClickListener() {
					public void onClick(View v) {
						answer(invite, true);
					}
				}, LanguageStrings.getInstance().cancel, new View.OnClickListener() {
					public void onClick(View v) {
						answer(invite, false);
					}
				});
	}

	/** Approving adds the sender to the phonebook; either way the invitation is closed. */
	final void answer(dv invite, boolean approve) {
		if (approve) {
			// An existing contact is not added again; the error event is posted instead, and the
			// invite status is still updated below.
			if (database().hasContact(invite.dei)) {
				EventBus.getDefault().post(InvitationEvent.InvitationEventErrorContactExists);
			} else {
				do_ contact = new do_();
				contact.dei = invite.dei;
				contact.displayName = invite.displayName;
				contact.email = invite.email;
				contact.encryption = invite.encryption;
				AppList list = new AppList();
				list.add(contact);
				database().addContacts(list, 1, false);
			}
		}
		// The status is stored with the current time, then load redraws the list so the row's
		// state line changes.
		database().updateInvite(invite.dei, invite.direction, approve ? ACCEPTED : REJECTED, new Date());
		EventBus.getDefault().post(InvitationEvent.InvitationEventUpdate);
		load();
	}
}
