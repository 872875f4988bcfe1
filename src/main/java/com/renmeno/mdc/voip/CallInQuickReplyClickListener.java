/*
 * Offers quick-reply texts when rejecting an incoming call. A click builds four localized choices,
 * the last one being the custom entry, and shows them in a PopupMenu on Honeycomb and later or in
 * an AlertDialog list on older systems. Both QuickReplyMenuItemListener and
 * QuickReplyDialogListener pass the chosen position and the same array to handleClick. handleClick
 * declines the call first, then either sends the chosen text to the call's conversation or opens
 * CommunicatorActivity.
 */
package com.renmeno.mdc.voip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.Log2;
import android.support.v7.LanguageStrings;
import android.support.v7.dd;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.communicator.CommunicatorActivity;

final class CallInQuickReplyClickListener implements View.OnClickListener {
	CallInQuickReplyClickListener(CallInActivity callInActivity) {
		activity = callInActivity;
	}

	final CallInActivity activity;

	// The last entry opens the conversation for a custom reply; the others are sent directly.
	static void handleClick(CallInQuickReplyClickListener listener, int index, String[] items) {
		// Declining comes before any sending, so the call is rejected even when the message fails
		// to go out.
		listener.activity.decline();
		if (index < items.length - 1) {
			try {
				MDService.getInstance().getController().getSecureContainer().sendMessage(listener.activity.conversationId, items[index]);
			} catch (Exception exception) {
				Log2.error("handleClick getSecuredContainer().sendMessage", exception);
				// Only a dd exception falls back to opening the conversation with the text
				// pre-filled in BUNDLE_MESSAGE; any other failure is just logged and the reply is
				// dropped.
				if (exception instanceof dd) {
					Intent intent = new Intent(listener.activity, CommunicatorActivity.class);
					intent.putExtra("BUNDLE_CONVERSATION_ID", listener.activity.conversationId);
					intent.putExtra("BUNDLE_CONVERSATION_MSG_FILTER", true);
					intent.putExtra("BUNDLE_MESSAGE", items[index]);
					listener.activity.startActivity(intent);
				}
			}
		} else {
			Intent intent = new Intent(listener.activity, CommunicatorActivity.class);
			intent.putExtra("BUNDLE_CONVERSATION_ID", listener.activity.conversationId);
			intent.putExtra("BUNDLE_CONVERSATION_MSG_FILTER", true);
			intent.putExtra("BUNDLE_CLOSE_AFTER_SEND", true);
			listener.activity.startActivity(intent);
		}
	}

	@SuppressLint(value = { "NewApi" })
	@Override
	public final void onClick(View v) {
		String items[] = { LanguageStrings.getInstance().rejectMessage1, LanguageStrings.getInstance().rejectMessage2,
				LanguageStrings.getInstance().rejectMessage3, LanguageStrings.getInstance().rejectMessageCustom };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PopupMenu popupmenu = new PopupMenu(activity, v);
			popupmenu.setOnMenuItemClickListener(new QuickReplyMenuItemListener(this, items));
			Menu menu = popupmenu.getMenu();
			// Each item's id is its array index, which QuickReplyMenuItemListener hands straight
			// to handleClick; the third text, for example, gets id 2.
			for (int i = 0; i < items.length; i++) {
				menu.add(0, i, 0, items[i]);
			}

			popupmenu.show();
		} else {
			AlertDialog.Builder alertdialog = new AlertDialog.Builder(activity);
			alertdialog.setItems(items, new QuickReplyDialogListener(this, items));
			alertdialog.show().setCanceledOnTouchOutside(true);
		}
	}
}
