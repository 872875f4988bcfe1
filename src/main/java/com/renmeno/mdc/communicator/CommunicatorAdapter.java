/*
 * Feeds a RecyclerView with a parallax header at adapter position 0, followed by the entries of
 * favorits.favorites, so every list index is shifted by one. attachHeader must run before the list
 * is shown: it wraps the header view in a ClippedLayout and registers a HeaderScrollListener. That
 * listener adds each scroll delta to scrollOffset and calls translateHeader, which moves the
 * header by half the offset and widens its clip by the same amount. The first bind of the first
 * favorite can also start a one-time swipe tutorial through TutorialRunnable.
 */
package com.renmeno.mdc.communicator;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.do_;
import android.support.v7.dp;
import android.support.v7.du;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.renmeno.android.lib.AppSettingsStore;
import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver;
import com.renmeno.mdc.communicator.common.ContactViewHolder;
import com.renmeno.mdc.tatamdm.R;

final class CommunicatorAdapter extends RecyclerView.Adapter {
    final CommunicatorFavorits favorits;
    ClippedLayout headerLayout;
    /**
     * Accumulated vertical scroll in pixels, added to by HeaderScrollListener and resynced in
     * onCreateViewHolder; it is the value handed to translateHeader.
     */
    int scrollOffset;

    CommunicatorAdapter(final CommunicatorFavorits favorits) {
        this.favorits = favorits;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder viewHolder = ((ContactViewHolder) holder);
        
        // skip header in list
        if (position != 0) {
            // offset position since header is not in list
            position--;
            
            // After the decrement, adapter position 1 reads favorites index 0, position 2 reads
            // index 1, and so on.
            Object obj = favorits.favorites.get(position);
    
            if (obj instanceof do_) {
                viewHolder.bind(new CommunicatorTouchObserver(((dp) obj).dei),
                        ((dp) obj).inAddressBook, ((dp) obj).inAddressBook, ((dp) obj).displayName, ((dp) obj).email, null, -1);
            } 
            else if (obj instanceof du) {
                viewHolder.bind(new CommunicatorTouchObserver(((du) obj).guid), false, true,
                        ((du) obj).displayName, "", null, -1);
            }
            
            // The position is already shifted here, so this is the first favorite. The stored flag
            // is set before posting, so the tutorial is shown at most once per settings store.
            if (position == 0) {
                AppSettingsStore sStore = new AppSettingsStore(favorits.getActivity());
                
                if (!sStore.getBoolean("COMMUNICATOR_PHONEBOOK_TUTORIAL_STORAGE")) {
                    sStore.putBoolean("COMMUNICATOR_PHONEBOOK_TUTORIAL_STORAGE", true);
                    
                    // post() makes sure layout has full size
                    viewHolder.itemView.post(new TutorialRunnable(this, viewHolder));
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactViewHolder contactViewHolder;


        // Type 2 is position 0, which reuses the single headerLayout built by attachHeader instead
        // of inflating a row, so attachHeader must have run first.
        if (viewType == 2) {
            contactViewHolder = new HeaderViewHolder(headerLayout);
        } else {
            // When the row at position 1 is created, the header's real top is read back so the
            // translation and scrollOffset match the actual scroll; e.g. a top of -80 gives
            // scrollOffset 80 and a header shift of 40.
            if (viewType == 3 && favorits.list != null) {
                RecyclerView.ViewHolder viewHolder = favorits.list.findViewHolderForAdapterPosition(0);
                if (viewHolder != null) {
                    translateHeader(-viewHolder.itemView.getTop());
                    scrollOffset = -viewHolder.itemView.getTop();
                }
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.communicator_list_item, parent,
                    false);
            contactViewHolder = new ContactViewHolder(view);
        }

        return contactViewHolder;
    }

    @Override
    public final int getItemCount() {
        return favorits.favorites.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        int type;

        if (position == 1) {
            type = 3;
        } else if (position == 0) {
            type = 2;
        } else {
            type = 1;
        }

        return type;
    }

    public final void attachHeader(View view) {
        // layout to clip the header
        headerLayout = new ClippedLayout(view.getContext());
        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // add header to clipping layout
        headerLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        favorits.list.addOnScrollListener(new HeaderScrollListener(this));
    }

    @SuppressLint("NewApi")
    public final void translateHeader(float offset) {
        // Half the scroll makes the header move slower than the rows; e.g. an offset of 101 gives
        // 50.5, which is applied as the translation and rounded to 51 for the clip.
        float parallax = 0.5f * offset;

        if (Build.VERSION.SDK_INT >= 11) {
            headerLayout.setTranslationY(parallax);
        } else {
            // Before API 11 there is no setTranslationY, so a zero-length animation that fills
            // after holds the header at the shifted spot.
            TranslateAnimation anim = new TranslateAnimation(0, 0, parallax, parallax);
            anim.setFillAfter(true);
            anim.setDuration(0);
            headerLayout.startAnimation(anim);
        }

        headerLayout.setClipOffset(Math.round(parallax));
    }

}
