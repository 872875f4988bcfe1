/*
 * Holds the row views RecommendedAppAdapter looks up once at inflation, so rebinding a recycled
 * row skips findViewById.
 */
package com.renmeno.mdc;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

final class RecommendedItemViewHolder
{
	RecommendedItemViewHolder(RecommendedAppAdapter adapter)
	{
		this.adapter = adapter;
	}
	final RecommendedAppAdapter adapter;
	TextView nameLabel;
	TextView categoryLabel;
	Button installButton;
	ProgressBar progressBar;
}
