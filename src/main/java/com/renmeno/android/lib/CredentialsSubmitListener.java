package com.renmeno.android.lib;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The OK button of the credentials prompt: with a valid e-mail address it hands e-mail, user name
 * and password to the waiting MDGetCredentials (broadcast type 10000) and closes the prompt;
 * otherwise it marks the e-mail label and keeps the prompt open.
 */
final class CredentialsSubmitListener implements View.OnClickListener {
	private final MDGetCredentials.MDGetCredendialsActivity activity;
	private final EditText email;
	private final EditText username;
	private final EditText password;
	private final TextView emailLabel;
	private final TextView usernameLabel;
	private final TextView passwordLabel;

	CredentialsSubmitListener(MDGetCredentials.MDGetCredendialsActivity activity, EditText email, EditText username,
			EditText password, TextView emailLabel, TextView usernameLabel, TextView passwordLabel) {
		this.activity = activity;
		this.email = email;
		this.username = username;
		this.password = password;
		this.emailLabel = emailLabel;
		this.usernameLabel = usernameLabel;
		this.passwordLabel = passwordLabel;
	}

	@Override
	public void onClick(View view) {
		String address = email.getText().toString().trim();
		if (!MDGetCredentials.MDGetCredendialsActivity.isValidEmail(address)) {
			emailLabel.setTextColor(Color.RED);
			email.requestFocus();
			return;
		}
		emailLabel.setTextColor(usernameLabel.getCurrentTextColor());

		Intent result = new Intent("com.renmeno.android.lib.MDGetCredentials");
		result.setPackage(activity.getPackageName());
		result.putExtra("type", 10000);
		result.putExtra("email", address);
		result.putExtra("username", username.getText().toString());
		result.putExtra("password", password.getText().toString());
		activity.sendBroadcast(result);

		MDGetCredentials.MDGetCredendialsActivity.markCredentialsSaved(activity);
		activity.finish();
	}
}
