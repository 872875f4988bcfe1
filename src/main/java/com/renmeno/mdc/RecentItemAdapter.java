/*
 * Shows HistoryEntry items as rows of the recommended_item layout, reusing each row's views
 * through an ItemViewHolder kept in the view's tag. Each row uses info.b() as its title and a time
 * label made from info.d(). A click on the row goes to a ShareClickListener for that entry.
 */
package com.renmeno.mdc;

import android.content.Context;
import android.support.v7.HistoryEntry;
import android.support.v7.LanguageStrings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmeno.clientAPI.XmlTextReader;
import com.renmeno.android.lib.common.XmlParser;
import com.renmeno.mdc.tatamdm.R;

import java.text.DateFormat;
import java.util.Vector;

final class RecentItemAdapter extends ArrayAdapter
{
	final ListViewActivity activity;
	XmlTextReader helper;
	private Vector items;

	public RecentItemAdapter(ListViewActivity activity, Context context, Vector items)
	{
		super(context, -1, items);
		this.helper = new XmlParser();
		this.activity = activity;
		this.items = items;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		ItemViewHolder viewHolder = null;
		if (view == null)
		{
			view = ((LayoutInflater)getContext() .getSystemService("layout_inflater")) .inflate(R.layout.recommended_item, null);

			viewHolder = new ItemViewHolder(this);
			viewHolder.titleView = (TextView)view.findViewById(R.id.recommendedAppLbl);
			viewHolder.subtitleView = (TextView)view.findViewById(R.id.recommendedCategoryLbl);
			viewHolder.actionButton = (Button)view.findViewById(R.id.recommendedInstalBtn);
			viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.recommendedInstallProgress);
			view.setTag(viewHolder);

			// These are hidden only at inflation; a reused row stays without them because getView
			// never shows them.
			viewHolder.actionButton.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
		}
		else
		{
			viewHolder = (ItemViewHolder)view.getTag();
		}
		Object obj = this.items.get(position);
		// A null entry leaves a reused row with its earlier text and click listener.
		if (obj != null)
		{
			HistoryEntry info = (HistoryEntry)obj;
			viewHolder.titleView.setText(info.b());

			// An entry from today under 60 s old reads justNow. Older ones from today get an
			// abbreviated relative span at minute granularity, so an entry 5 minutes old shows a
			// 5-minute span. Entries from other days use the locale's default date-time format.
			if (DateUtils.isToday(info.d().getTime()))
			{
				if (System.currentTimeMillis() - info.d().getTime() < 60000) // 60 Seconds
					viewHolder.subtitleView.setText(LanguageStrings.getInstance().justNow);
				else
					viewHolder.subtitleView.setText(DateUtils.getRelativeTimeSpanString(info.d().getTime(), System.currentTimeMillis(),
						DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
			}
			else
				viewHolder.subtitleView.setText(DateFormat.getDateTimeInstance().format(info.d()));

			view.setOnClickListener(new ShareClickListener(this, info));
		}
		return view;
	}
}
