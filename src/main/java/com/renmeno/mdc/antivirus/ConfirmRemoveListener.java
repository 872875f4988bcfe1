/*
 * Click handler from the ignored-list dialog: removes the owner's app id through the antivirus
 * controller, then reloads status through the holder's activity.
 */
package com.renmeno.mdc.antivirus;

import android.view.View;

import com.renmeno.mdc.MDService;

final class ConfirmRemoveListener implements View.OnClickListener {
	final RecommendedItemClickListener owner;
	
	ConfirmRemoveListener(final RecommendedItemClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		MDService.getInstance().getController().getAntiVirus().removeApp(owner.appId);
		owner.holder.activity.refreshStatus();
	}
}
