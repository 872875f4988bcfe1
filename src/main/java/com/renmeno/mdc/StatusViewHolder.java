/*
 * Holds one status row and fills it from an eo item. item.a fills the name label; item.b picks a
 * status icon or, at -1, hides the icon and shows item.c as text. For right-to-left layouts, the
 * constructor moves the name to the right edge and the icon to the left.
 */
package com.renmeno.mdc;

import android.support.v4.view.ViewCompat;
import android.support.v7.eo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

final class StatusViewHolder extends RecyclerView.ViewHolder
{
	private TextView nameLabel;
	private ImageView statusImage;
	private TextView extraLabel;

	public StatusViewHolder(View view)
	{
		super(view);
		this.nameLabel = (TextView)view.findViewById(R.id.nameLbl);
		this.statusImage = (ImageView)view.findViewById(R.id.statusImage);
		this.extraLabel = (TextView)view.findViewById(R.id.extraLbl);

		// Only RTL rows are changed; left-to-right rows keep the positions from the layout.
		if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)nameLabel.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1/*RelativeLayout.TRUE*/);
			nameLabel.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams)statusImage.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1/*RelativeLayout.TRUE*/);
			statusImage.setLayoutParams(layoutParams);

			// extraLabel gets the same params object as statusImage, so it is pinned to the same
			// left edge.
			extraLabel.setLayoutParams(layoutParams);
		}
	}

	public final void bind(eo item)
	{
		nameLabel.setText(item.a);
		// -1 means no status icon; the extra text is shown instead
		if (item.b != -1)
		{
			statusImage.setVisibility(View.VISIBLE);
			extraLabel.setVisibility(View.GONE);

			// A value other than -1, 0, 1 or 2 shows the icon view with whatever image it held
			// before.
			switch (item.b)
			{
			case 0:
				statusImage.setImageResource(R.drawable.message_sent);
				break;
			case 1:
				statusImage.setImageResource(R.drawable.warn);
				break;
			case 2:
				statusImage.setImageResource(R.drawable.message_unsent);
				break;
			}
		}
		else
		{
			statusImage.setVisibility(View.INVISIBLE);
			extraLabel.setVisibility(View.VISIBLE);
			extraLabel.setText(item.c);
		}
	}
}
