/*
 * Holds one status row: an app name label and a second label showing the date through formatTime,
 * with the layout's install button and progress bar hidden. Each bind replaces the row's click
 * listener with one carrying this holder, the mode and the app, so a recycled row never keeps an
 * earlier app. formatTime needs a non-null date.
 */
package com.renmeno.mdc.antivirus;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import java.util.Date;

final class StatusViewHolder extends RecyclerView.ViewHolder {
	final AntiVirusActivity activity;
	private TextView appNameLabel;
	private TextView categoryLabel;
	
	public StatusViewHolder(final AntiVirusActivity activity, final View v) {
		super(v);
		this.activity = activity;
		
		appNameLabel = (TextView) v.findViewById(R.id.recommendedAppLbl);
    	categoryLabel = (TextView) v.findViewById(R.id.recommendedCategoryLbl);
    	
    	// Install controls are not used in this list
        v.findViewById(R.id.recommendedInstalBtn).setVisibility(View.GONE);
        v.findViewById(R.id.recommendedInstallProgress).setVisibility(View.GONE);
	}
        
    public final void bind(final String appId, final String appName, final Date date, final boolean unresolved) {
		appNameLabel.setText(appName);
		categoryLabel.setText(AntiVirusActivity.formatTime(date));
		
		itemView.setOnClickListener(new RecommendedItemClickListener(this, unresolved, appName, appId));
    }
}
