/*
 * Shows a secure form with a group name field and a multi-choice list of the messaging database's
 * contact summaries. On click it checks the input, creates the group on a background thread and
 * then opens the group's conversation in the communicator screen. The contacts list and the
 * adapter's names are filled in the same order, so a checked list position is also an index into
 * contacts. Failures are logged and reported with the no-network message on the UI thread.
 */
package com.renmeno.mdc.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.AppList;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.bn;
import android.support.v7.dp;
import android.support.v7.du;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Creates a messaging group: a name and at least one phonebook contact. The messaging server makes
 * the group (MessagingContainer.createGroup); its conversation then opens.
 */
public class CreateGroupActivity extends AppCompatActivity implements View.OnClickListener {
	EditText nameInput;
	ListView contactList;
	final List<dp> contacts = new ArrayList<dp>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.create_group);
		setTitle(LanguageStrings.getInstance().createGroupTitle);
		nameInput = (EditText) findViewById(R.id.groupName);
		nameInput.setHint(LanguageStrings.getInstance().createGroupName);
		contactList = (ListView) findViewById(R.id.groupContacts);
		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Button create = (Button) findViewById(R.id.createGroupButton);
		create.setText(LanguageStrings.getInstance().createGroupTitle);
		create.setOnClickListener(this);
		ArrayList<String> names = new ArrayList<String>();
		Vector all = MDService.getInstance().getController().getMessagesDatabase().getContactSummaries();
		for (Object o : all) {
			contacts.add((dp) o);
			names.add(((dp) o).displayName);
		}
		contactList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}

	@Override
	public void onClick(View view) {
		// The name is trimmed, so a name of only spaces counts as empty and is refused.
		final String name = nameInput.getText().toString().trim();
		if (name.length() == 0) {
			bn.a(this, LanguageStrings.getInstance().createGroupTitle, LanguageStrings.getInstance().groupNameEmpty);
			return;
		}
		final AppList members = new AppList();
		// Position i of the list matches contacts.get(i), because both were filled in one loop in
		// onCreate.
		for (int i = 0; i < contacts.size(); i++)
			if (contactList.isItemChecked(i))
				members.add(contacts.get(i).dei);
		if (members.size() == 0) {
			bn.a(this, LanguageStrings.getInstance().createGroupTitle, LanguageStrings.getInstance().groupContactsRequired);
			return;
		}
		// The group is created off the UI thread; both outcomes return to it through runOnUiThread
		// before touching any views.
		new Thread(new Runnable() {
			public void run() {
				try {
					final du group = (du) MDService.getInstance().getController().getMessaging().createGroup(name, members);
					runOnUiThread(new Runnable() {
						public void run() {
							opened(group);
						}
					});
				} catch (Exception e) {
					// Any exception ends here, not only a network one, and each shows the
					// no-network text.
					Log2.warn("create group " + name, e);
					runOnUiThread(new Runnable() {
						public void run() {
							bn.a(CreateGroupActivity.this, LanguageStrings.getInstance().createGroupTitle, LanguageStrings.getInstance().noNetwork);
						}
					});
				}
			}
		}, "create group").start();
	}

	final void opened(du group) {
		Intent intent = new Intent().setClassName(this, "com.renmeno.mdc.communicator.CommunicatorActivity");
		intent.putExtra("BUNDLE_CONVERSATION_ID", group.guid);
		startActivity(intent);
		// Finishing removes the form, so going back from the conversation skips it.
		finish();
	}
}
