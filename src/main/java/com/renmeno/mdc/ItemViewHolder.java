/*
 * Holds the title, subtitle, progress bar and action button views of one RecentItemAdapter row,
 * along with that adapter; the byte overload only delegates to the one-argument constructor.
 */
package com.renmeno.mdc;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ItemViewHolder
{
    TextView titleView;
    TextView subtitleView;
    ProgressBar progressBar;
    Button actionButton;
    final RecentItemAdapter parent;
    ItemViewHolder(final RecentItemAdapter parent) {
        this.parent = parent;
    }

    ItemViewHolder(final RecentItemAdapter parent, final byte marker) {
        this(parent);
    }
}
