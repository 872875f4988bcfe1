/*
 * Backs the enterprise store list with two vectors: all, the full list given at construction, and
 * shown, which getCount, getItem and getView read and which the filter replaces. Each row's button
 * hides itself, shows a spinner and posts an AppListClickedEvent on the event bus. The row stays
 * in that state until the list redraws it.
 */
package com.renmeno.mdc;

import android.content.Context;
import android.support.v7.LanguageStrings;
import android.support.v7.RecommendedItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import java.util.Vector;

import de.greenrobot.event.EventBus;

/**
 * The enterprise store's rows: app name, category and a button that reads install, update or
 * open (installState 0, 2, 1). The filter keeps the apps whose name or category contains the
 * text, ignoring case; an empty text shows all.
 */
final class AppListAdapter extends ArrayAdapter
{
	final RecommendedActivity activity;
	private final Vector all;
	private Vector shown;
	private Filter filter;

	AppListAdapter(RecommendedActivity activity, Context context, Vector apps)
	{
		// The -1 resource is never inflated by the base class because getView is overridden, and
		// getCount and getItem bypass the base adapter's own storage.
		super(context, -1);
		this.activity = activity;
		this.all = apps;
		// Both fields start as the same vector, so before any filtering every app passed in is
		// shown; filtering builds a new vector and never changes all.
		this.shown = apps;
	}

	public int getCount()
	{
		return shown.size();
	}

	public Object getItem(int position)
	{
		return shown.get(position);
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		// A recycled row view is reused as it is, so every field below must be set again for each
		// position.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.recommended_item, parent, false);
		final RecommendedItem item = (RecommendedItem)shown.get(position);
		((TextView)view.findViewById(R.id.recommendedAppLbl)).setText(item.b());
		TextView category = (TextView)view.findViewById(R.id.recommendedCategoryLbl);
		String categoryName = item.getCategory();
		category.setText(categoryName != null ? categoryName : "");
		final Button button = (Button)view.findViewById(R.id.recommendedInstalBtn);
		final ProgressBar progress = (ProgressBar)view.findViewById(R.id.recommendedInstallProgress);
		// Resets the row, since a recycled view may still show the spinner from an earlier click
		// on another app.
		progress.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
		switch (item.app.installState)
		{
		case 0:
			button.setText(LanguageStrings.getInstance().install);
			button.setBackgroundResource(R.drawable.recommended_install);
			break;
		case 2:
			button.setText(LanguageStrings.getInstance().update);
			button.setBackgroundResource(R.drawable.recommended_install);
			break;
		// Any state other than 0 and 2, for example 1, counts as installed and shows open.
		default:
			button.setText(LanguageStrings.getInstance().open);
			button.setBackgroundResource(R.drawable.recommended_open);
			break;
		}
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				button.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(new RecommendedActivity.AppListClickedEvent(item));
			}
		});
		return view;
	}

	public Filter getFilter()
	{
		if (filter == null)
			filter = new Filter()
			{
				protected FilterResults performFiltering(CharSequence text)
				{
					// Both sides are lower-cased, so the text "Mail" matches an app named "Gmail"
					// or a category "EMAIL"; a null text acts as empty and keeps every app.
					String wanted = text == null ? "" : text.toString().toLowerCase();
					Vector result = new Vector();
					for (Object each : all)
					{
						RecommendedItem item = (RecommendedItem)each;
						String category = item.getCategory();
						if (wanted.length() == 0 || item.b().toLowerCase().contains(wanted)
								|| (category != null && category.toLowerCase().contains(wanted)))
							result.add(item);
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				protected void publishResults(CharSequence text, FilterResults results)
				{
					// Filter runs this on the UI thread after performFiltering has run on a worker
					// thread, so shown is swapped and redrawn on the thread where getView reads
					// it.
					shown = (Vector)results.values;
					notifyDataSetChanged();
				}
			};
		return filter;
	}
}
