/*
 * Binds the items held in en to a RecyclerView. It inflates one status_row per StatusViewHolder,
 * takes each position's item from items.a(position) and the count from items.b().
 */
package com.renmeno.mdc;

import android.support.v7.en;
import android.support.v7.eo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeno.mdc.tatamdm.R;

final class StatusAdapter extends RecyclerView.Adapter<StatusViewHolder>
{
	private en items;

	public void onBindViewHolder(StatusViewHolder viewHolder, int position)
	{
		eo item = this.items.a(position);
		viewHolder.bind(item);
	}

	public StatusViewHolder onCreateViewHolder(ViewGroup parent, int pos)
	{
		View view = LayoutInflater.from(parent.getContext()) .inflate(R.layout.status_row, parent, false);
		return new StatusViewHolder(view);
	}

	public StatusAdapter(en items)
	{
		this.items = items;
	}

	public int getItemCount()
	{
		// With null items the count is 0, so no row is bound.
		return this.items != null ? this.items.b() : 0;
	}
}
