/*
 * Swipe listener that turns a released swipe into an action: onHandRelease passes the phoneSwiped
 * and messagingSwiped flags to the row's listener, then closes the layout. Starting to open and
 * closing both clear the flags, so a short swipe passes (false, false), which
 * CommunicatorTouchObserver ignores.
 */
package com.renmeno.mdc.communicator.common;

import com.daimajia.swipe.SwipeLayout;

final class SwipeStateListener implements SwipeLayout.SwipeListener {
    final ContactViewHolder owner;

    SwipeStateListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onStartOpen(SwipeLayout layout) {
        // reset flags
        owner.phoneSwiped = false;
        owner.messagingSwiped = false;
    }

    @Override
    public final void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
        // detect flags and act
        owner.listener.startCallOrHistory(owner.phoneSwiped, owner.messagingSwiped);

        // close layout
        swipeLayout.close();

        // reset flags
        owner.phoneSwiped = false;
        owner.messagingSwiped = false;
    }

    @Override
    public final void onClose(SwipeLayout layout) {
        // reset flags
        owner.phoneSwiped = false;
        owner.messagingSwiped = false;
    }

    @Override
    public final void onOpen(SwipeLayout layout) {
    }

    @Override
    public final void onStartClose(SwipeLayout layout) {
    }

    @Override
    public final void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    }
}
