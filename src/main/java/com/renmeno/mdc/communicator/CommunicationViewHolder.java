/*
 * Row view holder that looks up the wrapper, the status image and three labels once in the
 * constructor and restyles them on every bind. bind picks the bubble background and a 50-pixel
 * side margin from the incoming flag. It hides the message or name label when its value is null,
 * formats the time relative to now, and shows the status image unless the resource is -1.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.LanguageStrings;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import java.text.DateFormat;
import java.util.Date;

final class CommunicationViewHolder extends RecyclerView.ViewHolder {

    final CommunicatorActivity activity;
    private LinearLayout wrapper;
    private ImageView statusImage;
    private TextView nameLabel;
    private TextView timeLabel;
    private TextView messageLabel;

    public CommunicationViewHolder(CommunicatorActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.wrapper = (LinearLayout) itemView.findViewById(R.id.layoutWrapper);
        this.statusImage = (ImageView) itemView.findViewById(R.id.statusImage);
        this.nameLabel = (TextView) itemView.findViewById(R.id.nameLbl);
        this.timeLabel = (TextView) itemView.findViewById(R.id.timeLbl);
        this.messageLabel = (TextView) itemView.findViewById(R.id.message);
    }

    public final void bind(String message, String name, Date date, int imageResource, boolean isIncoming) {
        int backgroundResource;
        if (isIncoming) {
            backgroundResource = R.drawable.bubble_green;
        } else {
            backgroundResource = R.drawable.bubble_yellow;
        }
        this.wrapper.setBackgroundResource(backgroundResource);
        // The cast requires the wrapper to carry RecyclerView.LayoutParams; the margins are
        // changed on that object and written back with setLayoutParams so they take effect.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) this.wrapper.getLayoutParams();
        if (isIncoming) {
            // Incoming rows leave 50 px free on the right and outgoing rows on the left, which
            // pushes the bubbles to opposite sides.
            params.setMargins(0, 0, 50, 0);
        } else {
            params.setMargins(50, 0, 0, 0);
        }
        this.wrapper.setLayoutParams(params);
        if (message != null) {
            this.messageLabel.setText(message);
            this.messageLabel.setVisibility(View.VISIBLE);
        } else {
            this.messageLabel.setVisibility(View.GONE);
        }
        if (name != null) {
            this.nameLabel.setText(name);
            this.nameLabel.setVisibility(View.VISIBLE);
        } else {
            // Unlike the message label, which uses GONE, a missing name uses INVISIBLE and still
            // keeps its space in the layout.
            this.nameLabel.setVisibility(View.INVISIBLE);
        }
        // date must not be null. Under a minute old shows LanguageStrings.getInstance().justNow, and so does a later time
        // today, since the difference is negative. Older today shows a relative span in minutes;
        // other days show the full date and time.
        if (DateUtils.isToday(date.getTime())) {
            if (System.currentTimeMillis() - date.getTime() < 60000) {
                this.timeLabel.setText(LanguageStrings.getInstance().justNow);
            } else {
                // Example: a time 5 minutes ago today is older than 60000 ms, so it takes this
                // branch and shows as an abbreviated span in whole minutes.
                this.timeLabel.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }
        } else {
            // Uses the default locale's date-time format, so a time late yesterday shows a full
            // date even if less than a minute has passed.
            this.timeLabel.setText(DateFormat.getDateTimeInstance().format(date));
        }
        if (imageResource != -1) {
            this.statusImage.setImageResource(imageResource);
            this.statusImage.setVisibility(View.VISIBLE);
        } else {
            this.statusImage.setVisibility(View.INVISIBLE);
        }
    }
}
