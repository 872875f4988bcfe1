/*
 * On click, hides the row's install button and shows its progress bar, then posts an
 * AppListClickedEvent carrying the item on the default EventBus. The row stays that way until the
 * adapter binds it again.
 */
package com.renmeno.mdc;

import android.support.v7.ck;
import de.greenrobot.event.EventBus;
import android.view.View;

final class RecommendedInstallClickListener implements View.OnClickListener
{
	final RecommendedAppAdapter adapter;
	final RecommendedItemViewHolder holder;
	final ck app;

	RecommendedInstallClickListener(RecommendedAppAdapter adapter, RecommendedItemViewHolder holder, ck app)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.app = app;
	}

	public final void onClick(View view)
	{
		this.holder.installButton.setVisibility(View.GONE);
		this.holder.progressBar.setVisibility(View.VISIBLE);
		EventBus.getDefault().post(new ListViewActivity.AppListClickedEvent(this.app));
	}
}
