/*
 * Shows ck items as recommended_item rows with a name and one action button, reusing views through
 * a RecommendedItemViewHolder stored in the tag. installMode is fixed at construction and makes
 * every button read install or remove, with the matching background. A button click goes to
 * RecommendedInstallClickListener.
 */
package com.renmeno.mdc;

import android.content.Context;
import android.support.v7.LanguageStrings;
import android.support.v7.ck;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import java.util.Vector;

final class RecommendedAppAdapter extends ArrayAdapter
{
	final ListViewActivity activity;
	private Vector items;
	private boolean installMode;

	public RecommendedAppAdapter(ListViewActivity activity, Context context, Vector items, boolean installMode)
	{
		super(context, -1, items);
		this.activity = activity;
		this.items = items;
		this.installMode = installMode;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		RecommendedItemViewHolder viewHolder = null;
		if (view == null)
		{
			view = ((LayoutInflater)getContext() .getSystemService("layout_inflater")) .inflate(R.layout.recommended_item, null);

			viewHolder = new RecommendedItemViewHolder(this);
			viewHolder.nameLabel = (TextView)view.findViewById(R.id.recommendedAppLbl);
			viewHolder.categoryLabel = (TextView)view.findViewById(R.id.recommendedCategoryLbl);
			viewHolder.installButton = (Button)view.findViewById(R.id.recommendedInstalBtn);
			viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.recommendedInstallProgress);
			view.setTag(viewHolder);

			// The category label is hidden once at inflation and never shown again by this
			// adapter.
			viewHolder.categoryLabel.setVisibility(View.GONE);
		}
		else
		{
			viewHolder = (RecommendedItemViewHolder)view.getTag();
		}
		final ck info = (ck)this.items.get(position);
		if (info != null)
		{
			viewHolder.nameLabel.setText(info.b());
			// Visibility and enabled state are reset at each bind, because a recycled row may
			// still show the progress bar left by an earlier click.
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.installButton.setVisibility(View.VISIBLE);
			viewHolder.installButton.setEnabled(true);
			if (this.installMode)
			{
				viewHolder.installButton.setText(LanguageStrings.getInstance().install);
				viewHolder.installButton.setBackgroundResource(R.drawable.recommended_install);
			}
			else
			{
				viewHolder.installButton.setText(LanguageStrings.getInstance().remove);
				viewHolder.installButton.setBackgroundResource(R.drawable.recommended_remove);
			}
			// A new listener per bind ties the button to this row's current holder and item.
			viewHolder.installButton.setOnClickListener(new RecommendedInstallClickListener(this, viewHolder, info));
		}

		return view;
	}
}
