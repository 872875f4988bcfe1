/*
 * Starts the app's service, stores one invitation straight into its messages database, then hosts
 * InvitationFragment in a bare activity, taps the invitation and presses OK in the dialog that
 * follows. The assertions read the database again: the sender has become a contact and the
 * invitation list is empty. button is a recursive view search used to find that OK button by its
 * text.
 */
package com.renmeno.mdc.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.ContactsMessagingDatabase;
import android.support.v7.LanguageStrings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.dv;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renmeno.mdc.MDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InvitationFragmentTest {
	/**
	 * Depth-first: a view matches only if it is a Button whose text equals the given text exactly;
	 * children are tried in index order, the first match wins, and null comes back when the tree
	 * has none.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void approvingAReceivedInvitationAddsTheSenderToThePhonebook() {
		Robolectric.buildService(MDService.class).create();
		ContactsMessagingDatabase db = MDService.getInstance().getController().getMessagesDatabase();
		MDService.getInstance().getController().getMessaging().stopPolling();
		dv invite = new dv();
		invite.dei = "carl";
		invite.displayName = "Carl";
		invite.email = "carl@example.com";
		invite.date = new Date();
		db.addInvite(invite);

		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		InvitationFragment fragment = new InvitationFragment();
		// commitNow attaches the fragment at once, and the idle lets its list fill before it is
		// clicked.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 0 is the one invitation added above.
		fragment.list.performItemClick(fragment.list, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The OK button is found by its localized text and must exist before it is clicked.
		Button ok = button(dialog.getWindow().getDecorView(), LanguageStrings.getInstance().ok);
		assertNotNull(ok);
		ok.performClick();

		assertEquals("Carl", db.getContact("carl").displayName);
		// A contact's invitations go once it is in the phonebook.
		assertEquals(0, db.getInvites().size());
	}
}
