/*
 * Handles a tap on a status row, with the list mode fixed at bind time. Unresolved rows go through
 * the activity's showRemoveDialog; ignored rows give bn.a a remove option wired to
 * ConfirmRemoveListener and a cancel label with no listener.
 */
package com.renmeno.mdc.antivirus;

import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.view.View;

final class RecommendedItemClickListener implements View.OnClickListener {
	final StatusViewHolder holder;
	final boolean unresolved;
	final String appName;
	final String appId;
	
	RecommendedItemClickListener(final StatusViewHolder holder, final boolean unresolved, final String appName, final String appId) {
		this.holder = holder;
		this.unresolved = unresolved;
		this.appName = appName;
		this.appId = appId;
	}
	
	@Override
	public final void onClick(View v) {
		if (unresolved) {
			holder.activity.showRemoveDialog(appName, appId);
		} else {
			bn.a(holder.activity, LanguageStrings.getInstance().handleVirusPrompt, appName,
			LanguageStrings.getInstance().remove, new ConfirmRemoveListener(this), LanguageStrings.getInstance().cancel, null, null, null);
		}
	}
}
