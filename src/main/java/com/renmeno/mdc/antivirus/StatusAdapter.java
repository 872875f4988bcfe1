/*
 * Fills the status RecyclerView from the activity's recommendedApps field, reading it on every
 * call rather than copying it, so a new list shows only after notifyDataSetChanged. A null list
 * counts as zero rows. Each bind passes app.a as the id and, through toDisplayName, as the label,
 * app.c as the date, and the current radio mode.
 */
package com.renmeno.mdc.antivirus;

import android.support.v7.ListedApp;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeno.mdc.tatamdm.R;

final class StatusAdapter extends RecyclerView.Adapter {
	final AntiVirusActivity activity;
	
	StatusAdapter(final AntiVirusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		StatusViewHolder viewHolder = (StatusViewHolder) holder;
		final ListedApp app = activity.recommendedApps.get(position);
		viewHolder.bind(app.a, AntiVirusActivity.toDisplayName(app.a), app.c, activity.unresolvedRadio.isChecked());
	}
    
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_item, parent, false);
		return new StatusViewHolder(activity, view);
	}
	
	@Override
	public final int getItemCount() {
		return (activity.recommendedApps != null) ? activity.recommendedApps.size() : 0;
	}
}
