/*
 * Row holder for contact lists with swipe actions. bind sets the texts, status icon and time, and
 * enables a left phone swipe and a right messaging swipe on the SwipeLayout. The reveal listeners,
 * SwipeStateListener and onClick share state through the package-private flags, and every action
 * ends in the TouchActions listener. startHint runs a timed demo chain of Hint runnables, which
 * stopHint cancels.
 */
package com.renmeno.mdc.communicator.common;

import android.content.Context;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;
import com.daimajia.swipe.SwipeLayout;

import java.text.DateFormat;
import java.util.Date;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by the reveal listeners during a swipe so that the click ending the swipe is ignored;
     * onClick clears it afterwards.
     */
    boolean suppressClick = false;
    /**
     * Set by PhoneSwipeListener once 85% of the phone side is revealed, and read by
     * SwipeStateListener on release.
     */
    boolean phoneSwiped = false;
    boolean messagingSwiped = false;
    TouchActions listener;
    /**
     * Checked by each hint step before acting, so clearing it in stopHint ends the chain at the
     * next step.
     */
    boolean hintRunning = false;
    SwipeLayout swipeLayout;
    private TextView contactName;
    private TextView contactEmail;
    private TextView timeLabel;
    private ImageView contactImage;
    private ImageView statusImage;
    private ImageView clockImage;
    private boolean phoneEnabled;
    private boolean messagingEnabled;

    public ContactViewHolder(View view) {
        super(view);

        // find view objects
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
        contactImage = (ImageView) view.findViewById(R.id.contactImage);
        statusImage = (ImageView) view.findViewById(R.id.statusImage);
        contactName = (TextView) view.findViewById(R.id.contactName);
        contactEmail = (TextView) view.findViewById(R.id.contactEmail);
        timeLabel = (TextView) view.findViewById(R.id.timeLbl);
        clockImage = (ImageView) view.findViewById(R.id.clockImage);

        // set event listeners on views
        view.setOnClickListener(this);
    }

    public final void bind(final TouchActions listener, boolean phoneEnabled, boolean messagingEnabled,
            String contactName, String contactEmail, Date date, final int statusIcon) {
        Date itemDate = date;
        this.listener = listener;

        // configure swipe layout
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        this.phoneEnabled = phoneEnabled;
        // A disabled side gets neither a drag view nor a reveal listener, so it can never set its
        // swipe flag.
        swipeLayout.setLeftSwipeEnabled(this.phoneEnabled);

        // if enabled set swipe edge and swipe listener
        if (this.phoneEnabled) {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, itemView.findViewById(R.id.phone_swipe_wrapper));
            swipeLayout.addRevealListener(R.id.phone_swipe_wrapper, new PhoneSwipeListener(this));
        }

        this.messagingEnabled = messagingEnabled;
        swipeLayout.setRightSwipeEnabled(this.messagingEnabled);

        // if enabled set swipe edge and swipe listener
        if (this.messagingEnabled) {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.messaging_swipe_wrapper));
            swipeLayout.addRevealListener(R.id.messaging_swipe_wrapper, new MessagingSwipeListener(this));
        }

        // swipe event listener
        swipeLayout.addSwipeListener(new SwipeStateListener(this));

        // history click listener
        clockImage.setOnClickListener(new DetailsClickListener(this));

        this.contactName.setText(contactName);
        this.contactEmail.setText(contactEmail);

        // load status icon
        if (statusIcon != -1) {
            statusImage.setImageResource(statusIcon);
            statusImage.setVisibility(View.VISIBLE);
        } else {
            statusImage.setVisibility(View.GONE);
        }

        // show the item time
        if (itemDate != null) {

            // Items from today show only the time; older items show a short date in the default
            // locale.
            if (DateUtils.isToday(itemDate.getTime())) {
                timeLabel.setText(DateUtils.formatSameDayTime(itemDate.getTime(), new Date().getTime(),
                        DateFormat.SHORT, DateFormat.SHORT));
            } else {
                java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                timeLabel.setText(dateFormat.format(itemDate));
            }

        }

        // clear the date if not set
        else {
            // Cleared so that a recycled row does not keep the previous item's time.
            timeLabel.setText("");
        }

    }

    public final void bindWithBadge(final TouchActions listener, boolean phoneEnabled, boolean messagingEnabled,
            String contactName, String contactEmail, Date date, final int statusIcon, int badgeCount,
            Context context) {
        BadgeView badgeView = null;

        bind(listener, phoneEnabled, messagingEnabled, contactName, contactEmail, date, statusIcon);

        // find tag on contact image
        if (contactImage.getTag() != null) {
            badgeView = (BadgeView) contactImage.getTag();
        }

        // process badge count
        if (badgeCount > 0) {
            // Created only for the first positive count; e.g. a count of 3 shows "3", and a later
            // count of 0 hides the badge without removing it.
            if (badgeView == null) {
                badgeView = new BadgeView(context, contactImage);
                contactImage.setTag(badgeView);

                // style badge
                badgeView.setTextSize(12);
                badgeView.resetPosition();
                badgeView.setMargin(-2);
            }

            badgeView.setText(String.valueOf(badgeCount));
            badgeView.show();
        } else if (badgeView != null) {
            badgeView.hide();
        }
    }

    public final void startHint() {
        hintRunning = true;

        // Steps: after 500 ms open the left side, after 1000 ms close it, after 1000 ms open the
        // right side, and after 1000 ms close again, about 3.5 s in all.
        swipeLayout.postDelayed(new HintStartRunnable(this), 500);
    }

    public final void stopHint() {
        hintRunning = false;

        swipeLayout.close();
    }

    @Override
    public void onClick(View view) {
        if (suppressClick == false) {
            // Equal flags, both on or both off, take the bn.a branch with each side's icon (or -1
            // when that side is disabled) and the History and Call click listeners. Otherwise
            // exactly one flag is true, so the listener gets (true, false) for phone only or
            // (false, true) for messaging only.
            if (phoneEnabled == messagingEnabled) {
                bn.a(view.getContext(), LanguageStrings.getInstance().selectAction, null, null,
                        messagingEnabled ? R.drawable.communicator_hover_messaging : -1,
                        new HistoryClickListener(this), null, phoneEnabled ? R.drawable.communicator_hover_phone : -1,
                        new CallClickListener(this), null, null, false).a(true);
            } else {
                listener.startCallOrHistory(phoneEnabled, messagingEnabled);
            }
        }

        // Reset on every click so that only the first click after a swipe is swallowed.
        suppressClick = false;
    }
}
